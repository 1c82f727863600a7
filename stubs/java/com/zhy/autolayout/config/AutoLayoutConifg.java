// Stand-in for the AutoLayout library: only the members this app calls.
package com.zhy.autolayout.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Holds the design size (application meta-data design_width/design_height) and the screen size.
 */
public class AutoLayoutConifg {

    private static final AutoLayoutConifg sInstance = new AutoLayoutConifg();
    private boolean mUseDeviceSize;
    private int mDesignWidth, mDesignHeight, mScreenWidth, mScreenHeight;

    public static AutoLayoutConifg getInstance() {
        return sInstance;
    }

    /** Measures the whole display, system bars included. */
    public AutoLayoutConifg useDeviceSize() {
        mUseDeviceSize = true;
        return this;
    }

    public void init(Context context) {
        try {
            Bundle md = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (md != null) {
                mDesignWidth = md.getInt("design_width");
                mDesignHeight = md.getInt("design_height");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // AutoLayout throws a RuntimeException when the design size cannot be read; this stub
            // only prints the error and goes on, so both scales stay 1.
            e.printStackTrace();
        }
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        if (mUseDeviceSize) {
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    /** Screen/design width ratio; 1 until init found both sizes. */
    public float getScaleX() {
        return mDesignWidth > 0 && mScreenWidth > 0 ? (float) mScreenWidth / mDesignWidth : 1f;
    }

    public float getScaleY() {
        return mDesignHeight > 0 && mScreenHeight > 0 ? (float) mScreenHeight / mDesignHeight : 1f;
    }
}
