package com.app.funsnap.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks the open screens. AppExit finishes the ones tracked so far and leaves the process running,
 * so a screen started just before the call (the language restart) survives.
 */
public class AppManager {
    private static final AppManager sInstance = new AppManager();
    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    public static AppManager getAppManager() {
        return sInstance;
    }

    public void addActivity(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = mActivities.iterator(); it.hasNext(); ) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        mActivities.add(new WeakReference<>(activity));
    }

    public void AppExit(Context context) {
        for (WeakReference<Activity> ref : mActivities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }
}
