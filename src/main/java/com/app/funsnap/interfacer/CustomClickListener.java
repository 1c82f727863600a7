/*
 * Callback for a tap on a list row, with its view and position.
 */
package com.app.funsnap.interfacer;

import android.view.View;

public interface CustomClickListener {
    void setClickListener(View v, int position);
}
