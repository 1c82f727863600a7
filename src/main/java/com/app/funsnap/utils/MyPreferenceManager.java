/*
 * Static getters and committers all go through prefs with the context stored by init. Writes use
 * commit, which saves to disk before returning.
 */
package com.app.funsnap.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings ("language", "access_privacy") in one SharedPreferences file. init must run first;
 * BaseActivity does it in onCreate.
 */
public class MyPreferenceManager {
    static final String NAME = "funsnap_prefs";
    private static Context sContext;

    public static void init(Context context) {
        // The application context is kept so the static field does not hold an activity alive.
        sContext = context.getApplicationContext();
    }

    /**
     * This is package-visible so SharePreferenceUtils can use the same file with its own context.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs(sContext).getString(key, def);
    }

    public static void commitString(String key, String value) {
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        prefs(sContext).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs(sContext).getBoolean(key, def);
    }

    public static void commitBoolean(String key, boolean value) {
        prefs(sContext).edit().putBoolean(key, value).commit();
    }
}
