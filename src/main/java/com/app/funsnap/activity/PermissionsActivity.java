/*
 * A screen with no layout that requests the permissions passed in extra "permissions" with request
 * code 0, reports one verdict as its result, then finishes. Callers start it through the static
 * helper and read the result in onActivityResult under their own request code.
 */
package com.app.funsnap.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks for the permissions it is given and finishes with RESULT_OK when all are granted,
 * RESULT_CANCELED otherwise.
 */
public class PermissionsActivity extends AppCompatActivity {
    private static final String EXTRA_PERMISSIONS = "permissions";

    /**
     * The varargs become the String[] extra; requestCode only routes the result back to the
     * caller.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the pending request answers to this new instance.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array, as when the request is interrupted, counts as canceled; otherwise
        // a single denial cancels, e.g. {GRANTED, DENIED} gives RESULT_CANCELED.
        int result = grantResults.length > 0 ? RESULT_OK : RESULT_CANCELED;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                result = RESULT_CANCELED;
            }
        }
        setResult(result);
        finish();
    }
}
