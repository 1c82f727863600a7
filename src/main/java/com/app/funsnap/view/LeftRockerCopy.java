/*
 * Draws a joystick, a background disc with a knob bitmap on it, which the user drags by touch or
 * which device orientation readings position, with the knob kept inside the disc radius. A
 * pre-draw listener sets the geometry once after layout: it centers the disc and knob and splits
 * half the view width between the two radii in proportion to the two bitmap widths. Touch moves
 * and sensor events update the knob coordinates, clamp them through limitInCircle, getRad and
 * getXY, report them in view pixels through IPointPost, then redraw. setStable and setFlag choose
 * what happens on release, and setSensor switches touch off.
 */
package com.app.funsnap.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.app.funsnap.R;

public class LeftRockerCopy extends View {
    private static final String TAG = LeftRockerCopy.class.getSimpleName();
    /**
     * When true, onTouchEvent ignores every gesture, so only setSensorListener moves the knob.
     */
    private boolean isSensor;
    /**
     * Radii in pixels, zero until the first pre-draw pass computes them from the view width;
     * together they equal half the width.
     */
    public float mRockerBg_R, mRockerBtn_R;
    private float mRockerBg_X, mRockerBg_Y;
    /**
     * Knob center in view pixels; this pair is what IPointPost receives, so listeners get absolute
     * coordinates with the disc center as rest.
     */
    private float mRockerBtn_X, mRockerBtn_Y;
    public Bitmap mBmpRockerBg, mBmpRockerBtn;
    /**
     * Last touch position, so each move adds only the finger's displacement since the previous
     * event instead of jumping the knob under the finger.
     */
    private float lastX = 0, lastY = 0;
    private float delX = 0, delY = 0;
    /**
     * Gain for the sensor mapping: the sine of the tilt is multiplied by half the view size plus
     * this, so the raw position can pass the disc edge before clamping.
     */
    private int responseSpeed = 200;
    private boolean isStable;
    private boolean isRightView;
    /**
     * Set once in the pre-draw listener; release handling reads it to recenter the knob.
     */
    private PointF mCenterPoint;
    private IPostWidthValue iPostWidthValue;
    private boolean isReversal;
    IPointPost listener;
    /**
     * Latest readings from setAccValues; index 1 replaces the pitch when the roll is steep.
     */
    private float[] accValues;

    public LeftRockerCopy(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        mBmpRockerBg = BitmapFactory.decodeResource(res, R.mipmap.left_flywaycontrolrange);
        mBmpRockerBtn = BitmapFactory.decodeResource(res, R.mipmap.btn_down);
        Log.d(TAG, "摇杆的宽高:" + mBmpRockerBtn.getWidth() + "," + mBmpRockerBtn.getHeight());
        Log.i(TAG, "背景的宽高:" + mBmpRockerBg.getWidth() + "," + mBmpRockerBg.getHeight());

        // Runs once because the listener removes itself, so later frames keep the knob where touch
        // or the sensor put it instead of recentering.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                int width = LeftRockerCopy.this.getWidth();
                int height = getHeight();
                Log.e("RockerCopy", width + "/" + height);
                //获取对应的宽高信息，这时候已经测量完成了
                mCenterPoint = new PointF(width / 2f, height / 2f);
                mRockerBg_X = mCenterPoint.x;
                mRockerBg_Y = mCenterPoint.y;

                mRockerBtn_X = mCenterPoint.x;
                mRockerBtn_Y = mCenterPoint.y;
                Log.e(TAG, "onPreDraw: 中心点的坐标 x==" + LeftRockerCopy.this.mCenterPoint.x + "y==" + LeftRockerCopy.this.mCenterPoint.y);
                // Example: a 300 px disc bitmap and a 100 px knob bitmap give scale 0.75, so in a
                // 400 px wide view the disc radius is 150 and the knob radius 50.
                float scale = (float) mBmpRockerBg.getWidth() / (mBmpRockerBg.getWidth() + mBmpRockerBtn.getWidth());
                mRockerBg_R = getWidth() * scale / 2;
                Log.i(TAG, "背景的半径:" + mRockerBg_R);
                mRockerBtn_R = (1 - scale) * getWidth() / 2;
                Log.i(TAG, "摇杆的半径为:" + mRockerBtn_R);
                // Only a listener set before this first pre-draw learns the width and knob radius.
                if (iPostWidthValue != null) {
                    Log.e(TAG, getWidth() + "..." + mRockerBtn_R);
                    iPostWidthValue.getViewWidth(getWidth(), mRockerBtn_R);
                }
                return true;
            }
        });
    }

    public void setBmpRockerBg(Bitmap mBmpRockerBg) {
        this.mBmpRockerBg = mBmpRockerBg;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each bitmap is scaled into a square around its center, so the knob can extend past the
        // disc edge by up to its own radius.
        canvas.drawBitmap(mBmpRockerBg, null, new Rect((int) (mRockerBg_X - mRockerBg_R),
                (int) (mRockerBg_Y - mRockerBg_R), (int) (mRockerBg_X + mRockerBg_R),
                (int) (mRockerBg_Y + mRockerBg_R)), null);
        canvas.drawBitmap(mBmpRockerBtn, null, new Rect((int) (mRockerBtn_X - mRockerBtn_R),
                (int) (mRockerBtn_Y - mRockerBtn_R), (int) (mRockerBtn_X + mRockerBtn_R),
                (int) (mRockerBtn_Y + mRockerBtn_R)), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unconsumed, so its later events are not delivered to
        // this view.
        if (isSensor) {
            return false;//传感器模式下触摸事件失效
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: last point 100,100 and a move to 110,95 shift the knob by +10,-5 before
                // clamping.
                delX = event.getX() - lastX;
                delY = event.getY() - lastY;

                mRockerBtn_X += delX;
                mRockerBtn_Y += delY;

                // Clamping comes before the listener call so reported positions stay within the
                // disc radius.
                limitInCircle();

                if (listener != null) {
                    listener.post(mRockerBtn_X, mRockerBtn_Y);//将当前值传给监听者
                }
                // Stored after clamping, so after dragging past the edge the knob follows as soon
                // as the finger turns back.
                lastX = event.getX();
                lastY = event.getY();

                invalidate();
                break;
            // When stable, or for the right view, both axes return to center. Otherwise only X
            // recenters and Y stays where it was released. A cancelled gesture ends the same way.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isStable) {
                    mRockerBtn_X = mCenterPoint.x;
                    mRockerBtn_Y = mCenterPoint.y;
                    Log.e(TAG, "onTouchEvent: mRockerBtn_X=" + mRockerBtn_X);
                    if (listener != null) {
                        listener.post(mRockerBtn_X, mRockerBtn_Y);
                    }
                } else {
                    if (isRightView) {
                        mRockerBtn_X = mCenterPoint.x;
                        mRockerBtn_Y = mCenterPoint.y;
                    } else {
                        mRockerBtn_X = mCenterPoint.x;
                    }
                    if (listener != null) {
                        listener.post(mRockerBtn_X, mRockerBtn_Y);
                    }
                }
                invalidate();
                break;
        }
        return true;
    }

    private void limitInCircle() {
        // Distance from the disc center; at or beyond the radius the knob moves onto the rim at
        // the same angle, and inside it stays put.
        if (Math.sqrt(Math.pow(mRockerBg_X - mRockerBtn_X, 2) +
                Math.pow(mRockerBg_Y - mRockerBtn_Y, 2)) >= mRockerBg_R) {
            double rad = getRad(mRockerBg_X, mRockerBg_Y, mRockerBtn_X, mRockerBtn_Y);
            getXY(mRockerBg_X, mRockerBg_Y, mRockerBg_R, rad);
        }
    }

    public void setStable(boolean stable) {
        isStable = stable;
    }

    public void resetPosition() {
        // Integer halves of the size, so on odd sizes this is half a pixel off mCenterPoint.
        mRockerBtn_X = this.getWidth() / 2;
        mRockerBtn_Y = this.getHeight() / 2;
        if (listener != null) {
            listener.post(mRockerBtn_X, mRockerBtn_Y);
        }
        invalidate();// 更新
    }

    public static final int SENSOR_ROTATE_LEVEL = 60;
    public static final int SENSOR_MIN_ROTATE = 10;
    public static final int SENSOR_MAX_ROTATE = 70;

    public void setSensor(boolean isSensor) {
        this.isSensor = isSensor;
    }

    /**
     * True recenters both axes on release when not stable; false recenters X only.
     */
    public void setFlag(boolean isRightView) {
        this.isRightView = isRightView;
    }

    public void setReversal(boolean isReversal) {
        this.isReversal = isReversal;
    }

    public void setSensorListener(SensorEvent event) {
        float[] values = event.values;
        // Orientation values are in degrees: index 1 drives X and index 2 drives Y.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float x = values[1];
            float y = values[2];
            int centerX = this.getWidth() / 2;
            int centerY = this.getHeight() / 2;
            // Past 35 degrees of roll, X comes from accValues[1] instead, which is read as radians
            // and converted to degrees.
            if (Math.abs(y) > 35) {
                if (accValues != null) {
                    double radX = Math.toDegrees(accValues[1]);
                    x = (float) radX;
                }
            }

            // Example: width 400 gives centerX 200; with responseSpeed 200 and 30 degrees, 200 +
            // 400 * 0.5 = 400, which the reflection below maps to 0 and limitInCircle pulls onto
            // the rim.
            mRockerBtn_X = (int) (centerX + (centerX + responseSpeed) * Math.sin(Math.toRadians(x)));
            mRockerBtn_Y = (int) (centerY + (centerY + responseSpeed) * Math.sin(Math.toRadians(y)));
            // Reversal keeps X and reflects Y as getHeight() - y. Otherwise X is reflected and Y is
            // kept.
            if (isReversal) {
                float a = mRockerBtn_X;
                float b = mRockerBtn_Y;
                mRockerBtn_X = a;
                mRockerBtn_Y = getHeight() - b;
            } else {
                float a = mRockerBtn_X;
                float b = mRockerBtn_Y;
                mRockerBtn_X = getWidth() - a;
                mRockerBtn_Y = b;
            }
            limitInCircle();
            if (listener != null) {
                listener.post(mRockerBtn_X, mRockerBtn_Y);//将当前值传给监听者
            }
            invalidate();
        }
    }

    /**
     * Returns the angle of point 2 around point 1 in radians, matching screen axes: acos gives 0
     * to pi, and points above the center get the negative. Example: center 100,100 and point
     * 100,40 give x 0, y 60, acos 0 = pi/2, negated to -pi/2, which getXY turns into straight up.
     */
    public double getRad(float px1, float py1, float px2, float py2) {
        //得到两点X的距离
        float x = px2 - px1;
        //得到两点Y的距离
        float y = py1 - py2;
        //算出斜边长
        float hypotenuse = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        //得到角度(斜边与平行线夹角)的反余弦值
        float cosAngle = x / hypotenuse;
        //通过反余弦计算角度(这里获得的角度是没有方向的，绝对值，而且获得的是弧度)
        float rad = (float) Math.acos(cosAngle);
        //比较特殊的情况就是(碰点在上半部时，需要把弧度取反)
        if (py2 < py1) {
            rad = -rad;
        }
        return rad;
    }

    /**
     * Writes the knob position straight into the fields, at radius R and angle rad from the
     * center, with positive sine pointing down the screen. Example: center 100,100, R 50, rad
     * -pi/2 gives 100,50.
     */
    public void getXY(float centerX, float centerY, float R, double rad) {
        double x2 = R * Math.cos(rad);
        mRockerBtn_X = (float) x2 + centerX;
        double y2 = R * Math.sin(rad);
        mRockerBtn_Y = (float) y2 + centerY;
    }

    /**
     * Receives the knob center in view pixels after each move, release, reset and sensor update.
     */
    public interface IPointPost {
        void post(float x, float y);
    }

    public void setListener(IPointPost listener) {
        this.listener = listener;
    }

    /**
     * 获取宽度
     */
    public interface IPostWidthValue {
        /**
         * Called once from the pre-draw listener with the view width and the knob radius in
         * pixels.
         */
        void getViewWidth(int width, float R);
    }


    public void setOnWidthListener(IPostWidthValue iPostWidthValue) {
        this.iPostWidthValue = iPostWidthValue;
    }

    /**
     * Only index 1 is read, and only while the roll exceeds 35 degrees.
     */
    public void setAccValues(float[] values) {
        accValues = values;
    }

}
