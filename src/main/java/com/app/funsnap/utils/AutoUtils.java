/*
 * Stores the current screen size in pixels, and its ratio to a layout's design size, in static
 * fields for other code to scale by. Each setSize call overwrites the previous values.
 */
package com.app.funsnap.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Records the screen size against the design size a screen's layout was drawn for.
 */
public class AutoUtils {
    public static int displayWidth, displayHeight;
    public static float scaleX, scaleY;

    public static void setSize(Activity activity, boolean hasStatusBar, int designWidth, int designHeight) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
        if (hasStatusBar) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                // Subtracts the status bar when the screen shows it, e.g. 1920 minus 72 gives
                // 1848.
                displayHeight -= activity.getResources().getDimensionPixelSize(id);
            }
        }
        // For example, a 1080 px wide screen with a design width of 720 gives scaleX 1.5.
        scaleX = displayWidth / (float) designWidth;
        scaleY = displayHeight / (float) designHeight;
    }
}
