/*
 * Checks runtime permissions against the application context and reports whether any of a
 * requested set is still missing.
 */
package com.app.funsnap.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * True if any of the permissions is not granted.
     */
    public boolean lacksPermissions(String... permissions) {
        // The loop stops at the first permission that is not granted; an empty argument list
        // returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
