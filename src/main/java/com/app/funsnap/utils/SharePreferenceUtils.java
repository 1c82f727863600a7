/*
 * Reads and writes booleans, defaulting to false, in MyPreferenceManager's file, using a
 * caller-supplied context so its init is not needed.
 */
package com.app.funsnap.utils;

import android.content.Context;

/**
 * Boolean settings (e.g. Constant.japanKey), kept in MyPreferenceManager's file.
 */
public class SharePreferenceUtils {

    public static boolean getBoolean(Context context, String key) {
        return MyPreferenceManager.prefs(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        MyPreferenceManager.prefs(context).edit().putBoolean(key, value).commit();
    }
}
