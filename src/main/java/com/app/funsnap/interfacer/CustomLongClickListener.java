/*
 * Callback for a long press on a list row, with its position.
 */
package com.app.funsnap.interfacer;

import android.view.View;

public interface CustomLongClickListener {
    void setLongClickListener(View v, int position);
}
