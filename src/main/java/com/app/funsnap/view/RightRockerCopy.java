/*
 * Draws a joystick as two scaled bitmaps, a round base and a knob, and moves the knob either by
 * touch drags or by orientation sensor readings. A one-shot pre-draw listener fixes the center and
 * both radii once the view has a size, and reports them through IPostWidthValue. Drags and sensor
 * events each update the knob coordinates, keep them inside the base circle through limitInCircle
 * (which uses getRad and getXY), pass the result to IPointPost and invalidate so onDraw repaints.
 * While sensor mode is on, touches only track whether a finger is down.
 */
package com.app.funsnap.view;

import android.content.Context;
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

public class RightRockerCopy extends View {
    private static final String TAG = RightRockerCopy.class.getSimpleName();
    /**
     * Optional extra angles set from outside; only index 1 is read, converted from radians to
     * degrees, when the roll is steep.
     */
    private float[] accValues;

    public static interface IPointPost {
        void post(float x, float y);
    }

    public static interface IPostWidthValue {
        void getViewWidth(int width, int height, float radius);
    }

    public Bitmap mBmpRockerBg;
    public Bitmap mBmpRockerBtn;

    public void setBmpRockerBg(Bitmap mBmpRockerBg) {
        this.mBmpRockerBg = mBmpRockerBg;
    }

    /**
     * Receives knob coordinates in view pixels after every move, release, reset or sensor update;
     * may be null.
     */
    IPointPost listener;
    private PointF mCenterPoint;
    public float mRockerBg_R;
    public float mRockerBtn_R;

    private float mRockerBg_X;
    private float mRockerBg_Y;
    /**
     * Set true on down or move and false on up or cancel, but only while sensor mode is on.
     */
    public boolean mIsDownFlag;

    private float mRockerBtn_X;
    private float mRockerBtn_Y;
    private boolean isStable;
    private boolean isSensor;
    private boolean isRightView;
    private boolean isReversal; // 是否颠倒
    private float lastX = 0;
    private float lastY = 0;
    private float delX = 0;
    private float delY = 0;
    /**
     * Extra pixels added to the half size in setSensorListener, so a tilt can map past the base
     * edge before clamping.
     */
    private int responseSpeed = 200;
    private IPostWidthValue iPostWidthValue;

    public RightRockerCopy(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBmpRockerBg = BitmapFactory.decodeResource(context.getResources(), R.mipmap.right_flywaycontrolrange);
        mBmpRockerBtn = BitmapFactory.decodeResource(context.getResources(), R.mipmap.btn_down);
        Log.d(TAG, "摇杆的宽高:" + mBmpRockerBtn.getWidth() + "," + mBmpRockerBtn.getHeight());
        Log.i(TAG, "背景的宽高:" + mBmpRockerBg.getWidth() + "," + mBmpRockerBg.getHeight());

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removing itself keeps this a one-time setup, so later size changes do not
                // recompute the center or radii.
                getViewTreeObserver().removeOnPreDrawListener(this);
                Log.e("RockerCopy", getWidth() + "/" + getHeight());
                mCenterPoint = new PointF(getWidth() / 2f, getHeight() / 2f);
                mRockerBg_X = mCenterPoint.x;
                mRockerBg_Y = mCenterPoint.y;
                mRockerBtn_X = mCenterPoint.x;
                mRockerBtn_Y = mCenterPoint.y;
                Log.e(TAG, "onPreDraw: 中心点的坐标 x==" + mCenterPoint.x + "y==" + mCenterPoint.y);
                // Splits the view width so that base diameter plus knob diameter equals it. A 200
                // px base and a 100 px knob give a ratio of 2/3, so a 300 px wide view gets base
                // radius 100 and knob radius 50, and the knob can reach the view edge.
                float ratio = (float) (mBmpRockerBg.getWidth())
                        / (mBmpRockerBg.getWidth() + mBmpRockerBtn.getWidth());
                mRockerBg_R = getWidth() * ratio / 2f;
                Log.i(TAG, "背景的半径:" + mRockerBg_R);
                mRockerBtn_R = (getWidth()) * (1 - ratio) / 2f;
                Log.i(TAG, "摇杆的半径为:" + mRockerBtn_R);
                if (iPostWidthValue != null) {
                    Log.e(TAG, getWidth()+"..."+mRockerBtn_R);
                    iPostWidthValue.getViewWidth(getWidth(), getHeight(), mRockerBtn_R);
                }
                // Returning true lets the first frame draw with these values.
                return true;
            }
        });

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both bitmaps are stretched into squares around their current centers, so the radii, not
        // the bitmap sizes, set what appears.
        super.onDraw(canvas);

        /* 画摇杆背景 */
        canvas.drawBitmap(
                mBmpRockerBg,
                null,
                new Rect((int) (mRockerBg_X - mRockerBg_R),
                        (int) (mRockerBg_Y - mRockerBg_R),
                        (int) (mRockerBg_X + mRockerBg_R),
                        (int) (mRockerBg_Y + mRockerBg_R)), null);

        /* 画摇杆摁钮 */
        canvas.drawBitmap(
                mBmpRockerBtn,
                null,
                new Rect((int) (mRockerBtn_X - mRockerBtn_R),
                        (int) (mRockerBtn_Y - mRockerBtn_R),
                        (int) (mRockerBtn_X + mRockerBtn_R),
                        (int) (mRockerBtn_Y + mRockerBtn_R)), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In sensor mode the knob is moved by setSensorListener, so touches only record whether a
        // finger is down and never move it.
        if (isSensor) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mIsDownFlag = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mIsDownFlag = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mIsDownFlag = true;
                    break;

            }
            Log.e(TAG, "onSensorChanged:mIsDownFlagbbb= " + mIsDownFlag);
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement is relative: the knob shifts by the finger's change since the last
                // event rather than jumping under the finger. For example, last (100,100) and now
                // (110,95) moves it by +10,-5.
                delX = event.getX() - lastX;
                delY = event.getY() - lastY;
                mRockerBtn_X += delX;
                mRockerBtn_Y += delY;
                // Clamping happens before posting, so the listener never sees a point outside the
                // base.
                limitInCircle();
                if (listener != null)
                    listener.post(mRockerBtn_X, mRockerBtn_Y);
                // The raw finger position is stored, not the clamped knob, so dragging back moves
                // the knob inward at once.
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Stable mode and the right-hand view both return the knob fully to center;
                // otherwise only X is recentered and Y stays where it was released.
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

    //将摇杆一直限制在外部轮廓之内
    private void limitInCircle() {
        // When the knob is at or beyond the base radius it is moved back onto the circle along the
        // same angle. With center (150,150), radius 100 and knob (300,150), the angle is 0 and the
        // knob lands at (250,150).
        if (Math.sqrt(Math.pow((mRockerBg_X - mRockerBtn_X), 2)
                + Math.pow((mRockerBg_Y - mRockerBtn_Y), 2)) >= mRockerBg_R) {
            double rad = getRad(mRockerBg_X, mRockerBg_Y, mRockerBtn_X, mRockerBtn_Y);
            getXY(mRockerBg_X, mRockerBg_Y, mRockerBg_R, rad);
        }
    }

    public void setStable(boolean stable) {
        isStable = stable;
    }

    public static final int SENSOR_MIN_ROTATE = 10;
    public static final int SENSOR_MAX_ROTATE = 70;
    public static final int SENSOR_ROTATE_LEVEL = 60;


    public void resetPosition() {
        // Integer division is used here, so on an odd width this center can sit half a pixel left
        // of mCenterPoint.
        mRockerBtn_X = getWidth() / 2;
        mRockerBtn_Y = getHeight() / 2;
        if (listener != null)
            listener.post(mRockerBtn_X, mRockerBtn_Y);
        invalidate();
    }

    public void setSensor(boolean sensor) {
        isSensor = sensor;
    }

    public void setFlag(boolean right) {
        isRightView = right;
    }

    public void setReversal(boolean reversal) {
        isReversal = reversal;
    }

    public void setSensorListener(SensorEvent event) {
        float[] values = event.values;

        // Only orientation events are used; values[1] is pitch and values[2] is roll, in degrees.
        if (event.sensor.getType() != Sensor.TYPE_ORIENTATION)
            return;

        float xValue = values[1];
        float yValue = values[2];

        int centerPx = getWidth() / 2;
        int centerPy = getHeight() / 2;

        int px;
        int py;
        // 横滚角过大时改用加速度计算出的俯仰角
        if (Math.abs(yValue) > 35f) {
            // When the roll is beyond 35 degrees either way, pitch is taken from accValues, but
            // only if they have been set.
            if (this.accValues != null) {
                xValue = (float) Math.toDegrees(this.accValues[1]);
            }
        }
        // Maps each angle through its sine. With width 300 and speed 200, 30 degrees gives 150 +
        // 350 × 0.5 = 325, which is beyond the base, so limitInCircle pulls it back.
        px = (int) (centerPx + (centerPx + responseSpeed) * Math.sin(Math.toRadians(xValue)));
        py = (int) (centerPy + (centerPy + responseSpeed) * Math.sin(Math.toRadians(yValue)));

        // Pitch drives X and roll drives Y; reversed mode flips Y, and normal mode mirrors X
        // instead.
        if (isReversal) {
            mRockerBtn_X = px;
            mRockerBtn_Y = getHeight() - py;
        } else {
            mRockerBtn_X = getWidth() - px;
            mRockerBtn_Y = py;
        }

        limitInCircle();
        if (listener != null)
            listener.post(mRockerBtn_X, mRockerBtn_Y);
        invalidate();
    }


    /**
     * Returns the angle from the first point to the second in screen terms, where Y grows
     * downward. acos gives 0 to π, and a second point above the first gets a negative angle, so
     * going straight up from (0,0) to (0,-10) gives -π/2.
     */
    public double getRad(float px1, float py1, float px2, float py2) {
        //得到两点X的距离
        float x = px2 - px1;
        //得到两点Y的距离
        float y = py1 - py2;
        //算出夹角的余弦值
        float cosAngle = x / (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        float rad = (float) Math.acos(cosAngle);//反余弦计算
        // 根据触屏位置获取相应的弧度
        if (py2 < py1) {
            rad = -rad;
        }
        return rad;
    }

    // 求以(x, y)为圆心、R为半径的圆上对应弧度的点
    public void getXY(float x, float y, float R, double rad) {
        // Writes straight into the knob position rather than returning a point; with the negative
        // angles from getRad, a sine below zero places the knob above the center.
        mRockerBtn_X = (float) (Math.cos(rad) * R) + x;
        mRockerBtn_Y = (float) (R * Math.sin(rad)) + y;
    }

    public void setListener(IPointPost listener) {
        this.listener = listener;
    }

    public void setOnWidthListener(IPostWidthValue iPostWidthValue) {
        this.iPostWidthValue = iPostWidthValue;
    }

    /**
     * The array is kept and read again on each later sensor update.
     */
    public void setAccValues(float[] accValues) {
        this.accValues = accValues;
    }
}
