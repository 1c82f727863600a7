/*
 * Dialog built from dialog_privacy whose two buttons share one click handler. The handler records
 * acceptance through MyPreferenceManager before closing, so MyPreferenceManager.init must already
 * have run.
 */
package com.app.funsnap.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.app.funsnap.R;
import com.app.funsnap.activity.MainActivity;
import com.app.funsnap.utils.MyPreferenceManager;

/**
 * Privacy notice. Accept stores MainActivity.PRIVACY = true so it is not shown again; Decline only
 * closes it.
 */
public class PrivacyDialog extends Dialog implements View.OnClickListener {

    public PrivacyDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        findViewById(R.id.dialog_privacy_btn_accept).setOnClickListener(this);
        findViewById(R.id.dialog_privacy_btn_decline).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The accept button is told apart by its view id; any other tap only dismisses.
        if (v.getId() == R.id.dialog_privacy_btn_accept) {
            MyPreferenceManager.commitBoolean(MainActivity.PRIVACY, true);
        }
        dismiss();
    }
}
