/*
 * A RecyclerView decoration that gives every item one fixed set of left, top, right and bottom
 * pixel offsets.
 */
package com.app.funsnap.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every item the same offsets, in pixels.
 */
public class SimpleDecoration extends RecyclerView.ItemDecoration {
    private final int mLeft, mTop, mRight, mBottom;

    public SimpleDecoration(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each get their own offsets, so the gap between two rows is bottom
        // plus top.
        outRect.set(mLeft, mTop, mRight, mBottom);
    }
}
