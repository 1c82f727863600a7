/*
 * Builds and shows alert dialogs. The instance method inflates the dialog_alert layout and sends
 * both of its buttons to one caller listener. The static helpers use the platform's own title,
 * message and button slots instead. Every method shows the dialog before it returns.
 */
package com.app.funsnap.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.funsnap.R;

public class DialogUtils {

    /**
     * The listener gets the dialog and the tapped view, so one handler can tell confirm from
     * cancel by view id and close the dialog itself.
     */
    public interface ClickListener {
        void onClick(AlertDialog dialog, View v);
    }

    /**
     * Non-cancelable confirm dialog; both buttons (btn_comfirm, btn_cancel) go to the listener,
     * which dismisses it.
     */
    public AlertDialog showAlert(Context context, String message, final ClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        ((TextView) view.findViewById(R.id.dialog_alert_tv_message)).setText(message);
        // The dialog is final and created before the click handler so the anonymous class can pass
        // it to the listener.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
        // One handler serves both buttons; with a null listener the taps do nothing.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, v);
                }
            }
        };
        view.findViewById(R.id.btn_comfirm).setOnClickListener(click);
        view.findViewById(R.id.btn_cancel).setOnClickListener(click);
        dialog.show();
        return dialog;
    }

    /**
     * Non-cancelable message dialog. A null or empty button text means no such button; a null
     * listener just closes the dialog.
     */
    public static AlertDialog showAlert(Context context, String title, String message, String positiveText,
                                        DialogInterface.OnClickListener positive, String negativeText,
                                        DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false);
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positive);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negative);
        }
        // builder.show() creates and displays the dialog in one call and returns it, so the caller
        // can dismiss it later.
        return builder.show();
    }

    public static void showPrompt(Context context, String message) {
        // OK has no listener because the platform dismisses the dialog on any button press; unlike
        // showAlert, this prompt also stays cancelable.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }
}
