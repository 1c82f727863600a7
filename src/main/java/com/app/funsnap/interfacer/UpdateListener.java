/*
 * Callbacks that report the outcome of an app-update check to the caller.
 */
package com.app.funsnap.interfacer;

public interface UpdateListener {
    void noUpdate();

    void onCheckError(int code, String errorMsg);

    void onUserCancel();
}
