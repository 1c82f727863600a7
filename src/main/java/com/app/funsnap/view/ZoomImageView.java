/*
 * Shows a drawable through one image matrix that starts scaled to fit and centred, then lets pinch
 * and drag gestures change it. Touches go to a ScaleGestureDetector and, when no pinch is in
 * progress, to a GestureDetector. Both post their change onto the same matrix and call fix, which
 * recentres or clamps the picture before handing the matrix to the view. fit runs again for each
 * new drawable and each size change, and that resets zoom and pan.
 */
package com.app.funsnap.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView fitting its picture to the view, zoomed by pinching (up to 4 times) and moved by dragging
 * while zoomed. A tap counts as a click.
 */
public class ZoomImageView extends ImageView {
    /**
     * Shared by fit, fix and both gesture listeners. It is null while the ImageView constructor
     * runs, because it is assigned only after super returns.
     */
    private Matrix mMatrix;
    /**
     * The scale at which the picture fits the view. Pinch zoom stays between this value and four
     * times it.
     */
    private float mFitScale = 1;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrix = new Matrix();
        // MATRIX mode is what lets setImageMatrix take effect.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the target scale first, then turns it into a step from the current scale.
                // Example: fit 0.5, current 1.8 and a pinch factor of 1.5 give 2.7, which is
                // clamped to 2.0, so the step is 2.0 / 1.8 ≈ 1.11.
                float factor = Math.max(mFitScale, Math.min(scale * detector.getScaleFactor(), mFitScale * 4)) / scale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances run opposite to the finger's movement, hence the negation.
                mMatrix.postTranslate(-dx, -dy);
                fix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new picture is refitted, so zoom and pan from the previous one are dropped.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Panning is skipped while a pinch is in progress, so the two gestures do not fight over
        // the matrix.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // While zoomed the drag moves the picture instead of the enclosing pager.
        if (getParent() != null) {
            // The 1.01 margin absorbs float rounding. At fit scale with one finger the pager may
            // still take the swipe.
            getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || getScale() > mFitScale * 1.01f);
        }
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Scaling here is always uniform and never rotated, so the X scale is the zoom.
        return values[Matrix.MSCALE_X];
    }

    /** Scales the picture to fit the view and centres it. */
    private void fit() {
        Drawable d = getDrawable();
        // Returns while mMatrix is still unset, before layout gives a width, or for drawables that
        // have no intrinsic size.
        if (mMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: a 1000×2000 view and a 4000×3000 picture give min(0.25, 0.67) = 0.25.
        mFitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        mMatrix.setScale(mFitScale, mFitScale);
        fix();
    }

    /** Centres the picture along a side it does not fill, else keeps its edges on the view's. */
    private void fix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(r);
        // Example for a picture wider than a 1000-wide view: left 50 and right 1550 give max(-50,
        // -550) = -50, which pulls the left edge to 0. Left -800 and right 700 give max(0, 300) =
        // 300, which pushes the right edge to 1000.
        float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
                : Math.max(Math.min(0, -r.left), getWidth() - r.right);
        float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
                : Math.max(Math.min(0, -r.top), getHeight() - r.bottom);
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }
}
