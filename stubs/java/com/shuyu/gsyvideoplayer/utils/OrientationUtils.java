// Stand-in for the GSYVideoPlayer library: only the members this app calls.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

/** Switches the activity between portrait and landscape (full screen) on click. */
public class OrientationUtils {

    private Activity mActivity;

    public OrientationUtils(Activity activity, View videoPlayer) {
        mActivity = activity;
    }

    public void resolveByClick() {
        if (mActivity == null) {
            return;
        }
        mActivity.setRequestedOrientation(mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Drops the activity; later clicks do nothing. */
    public void releaseListener() {
        mActivity = null;
    }
}
