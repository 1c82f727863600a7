/*
 * Overlay layout that draws labelled boxes on top of its children. setColorFrame swaps the array
 * and requests a redraw. onDraw then outlines each box and fills its label text just above the
 * top-left corner.
 */
package com.app.funsnap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.app.opencvcompile.PointBean;

/**
 * Overlay that draws the gesture detector's boxes (screen pixels) with their labels.
 */
public class MyFrameLayout extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PointBean[] mFrames;

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so drawing is turned back on here for the boxes to
        // appear.
        setWillNotDraw(false);
        mPaint.setColor(Color.GREEN);
        mPaint.setStrokeWidth(4);
        mPaint.setTextSize(36);
    }

    /** The boxes to draw; null clears them. */
    public void setColorFrame(PointBean[] frames) {
        // The array is kept by reference, so later changes to its contents show only after the
        // next invalidate.
        mFrames = frames;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFrames == null) {
            return;
        }
        for (PointBean box : mFrames) {
            if (box != null) {
                // The style is set again for each box because drawing a label switches the shared
                // paint to FILL.
                mPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(box.x1, box.y1, box.x2, box.y2, mPaint);
                if (box.lable != null) {
                    mPaint.setStyle(Paint.Style.FILL);
                    // The label's baseline sits 8 pixels above the box's top edge.
                    canvas.drawText(String.valueOf(box.lable), box.x1, box.y1 - 8, mPaint);
                }
            }
        }
    }
}
