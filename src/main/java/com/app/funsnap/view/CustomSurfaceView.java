/*
 * Draws rectangles on a translucent surface layered above other content. Touch gestures sketch a
 * blue outline that follows the finger and settles when the finger lifts. Callers can also push
 * corner pairs, which a second thread draws as a thick green box. surfaceCreated builds the paint
 * and paths and starts both threads, and onTouch only rebuilds paths and raises flags that the 60
 * ms loop thread turns into frames. The settled-outline draw and the green-box draw both lock on
 * the class object, so those two frames are not posted mid-way through each other;
 * surfaceDestroyed clears both loop flags to end the threads.
 */
package com.app.funsnap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * 自定义SurfaceView
 */


public class CustomSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback, View.OnTouchListener {
    // 接口回调
    public interface PointAcquireListener {
        /**
         * Receives the view's own mDownPoint and mUpPoint objects, which the next gesture
         * overwrites, so a listener that keeps them should copy the coordinates.
         */
        public void getPoint(Point point1, Point point2);
    }

    private PointAcquireListener pointAcquire;

    private static final String TAG = "CustomSurfaceView";

    private static final int ACTION_DOWN = 1000;
    private static final int ACTION_MOVE = 1001;
    private static final int ACTION_UP = 1002;
    // 上下文
    private Context mContext;
    // SurfaceHolder用来控制Surface
    private SurfaceHolder mSurfaceHolder;
    // 线程状态标志位，当为true时代表线程执行，当为false时代表线程停止。
    private volatile boolean running = true;
    // 画布
    private Canvas mCanvas;
    // 画笔
    private Paint mPaint;
    // 用于记录划过轨迹的一个画笔，这里只是为了说明情况
    private Path mPath;
    /**
     * mMovePath is the rubber-band outline rebuilt on every move; mPath is the settled rectangle
     * built on lift.
     */
    private Path mMovePath;
    private Point mDownPoint = new Point();
    private Point mTempPoint = new Point();
    private Point mMovePoint = new Point();
    private Point mUpPoint = new Point();
    /**
     * A nonzero leftUpPoint.x marks a box pending for the green-box thread, which resets it to 0
     * once drawn.
     */
    private Point leftUpPoint = new Point();
    private Point rightDownPoint = new Point();
    /**
     * Set by the touch handler and cleared by the loop thread after it posts a frame.
     */
    private boolean mMoveDrawFlag;
    // 用于去除额外的空绘制刷新
    private boolean mStartDrawFlag = false;
    private Handler mHandler;
    private static int mCount;
    private Canvas canvas;
    public boolean isDownFlag = false;

    public boolean isUpFlag = false;

    /**
     * Volatile so the green-box thread's busy loop sees the false written by surfaceDestroyed.
     */
    private volatile Boolean autoDrawPointFlag = true;

    public Thread mAuto_thread;
    public Thread mPre_thread;
    // 重写一个父类的构造
    public CustomSurfaceView(Context context) {
        this(context, null);
    }

    public CustomSurfaceView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // 获得SurfaceHolder对象
        mSurfaceHolder = getHolder();
        // 添加状态监听
        mSurfaceHolder.addCallback(this);

        // 为SurfaceView添加触摸监听
        setOnTouchListener(this);
        // Puts this surface above other media surfaces in the window; with the TRANSLUCENT format,
        // cleared pixels show what lies beneath.
        setZOrderMediaOverlay(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        mPaint = new Paint();
        // 设置画笔宽度为3像素
        mPaint.setStrokeWidth(3);
        // 设置画笔颜色
        mPaint.setColor(Color.BLUE);
        // 设置画笔风格为描边，空心
        mPaint.setStyle(Paint.Style.STROKE);
        // The paths are created here, so touch handling relies on the surface having been created
        // first.
        mPath = new Path();
        mMovePath = new Path();
        // 创建子线程
        running = true;
        // Both flags are set back to true so a recreated surface restarts both loops after an
        // earlier destroy.
        autoDrawPointFlag = true;
        Log.e(TAG, "surfaceCreated: autoDrawPointFlag="+autoDrawPointFlag);
        // 设置刷新屏幕的间隔时间为60ms
        mPre_thread = new Thread(new MyRunnable());
        Log.e(TAG, "surfaceCreated: mPre_threadName= "+mPre_thread.getName() );

        mPre_thread.start();

        // Busy-polls for a pending box; because 0 means none, a box whose point1.x is 0 is treated
        // as no box.
        mAuto_thread = new Thread(new Runnable() {
            @Override
            public void run() {

                while (autoDrawPointFlag) {
                    if(leftUpPoint.x != 0){
                        synchronized (CustomSurfaceView.class) {
                            // 清除屏幕并画当前状态
                            doDraw(leftUpPoint,rightDownPoint);
                            // Resetting x inside the lock marks this box as consumed; a box set
                            // during the draw waits for the lock and is picked up next.
                            leftUpPoint.x = 0;
                        }
                    }
                }
            }
        });
        Log.e(TAG, "surfaceCreated: mAuto_threadname="+mAuto_thread.getName() );
        mAuto_thread.start();

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.e(TAG, "onDraw: jinru onDraw" );
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        // Both loops stop after their current pass; the threads are not joined here.
        autoDrawPointFlag = false;
        Log.e(TAG, "surfaceDestroyed: running=="+running );

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }


    /**
     * Acts only on a thread in RUNNABLE state: it interrupts the thread, sleeps 2 ms and logs its
     * interrupt flag and state, then sleeps 1 ms more if the flag is still set. Exceptions are
     * printed and swallowed.
     */
    public void destroyThread(Thread thread) {
        try {
            if (thread != null && thread.getState() == Thread.State.RUNNABLE) {
                try {
                    thread.interrupt();
                    Thread.sleep(2);
                    Log.e(TAG, "destroyThread: interrupted= "+thread.isInterrupted() );
                    Log.e(TAG, "destroyThread: "+thread.getState() );
                    if (thread.isInterrupted()) {
                        Thread.sleep(1);
                        Log.e(TAG, "destroyThread: "+thread.getState() );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();;
        }
    }

    public void setPoint(Point point1, Point point2) {
        // Copies the coordinates, so the caller may reuse its Point objects. A nonzero point1.x
        // queues a draw for the auto thread. The auto thread's lock keeps a draw from mixing old
        // and new corners, and its reset of x from dropping a box set during the draw.
        synchronized (CustomSurfaceView.class) {
            leftUpPoint.x = point1.x;
            leftUpPoint.y = point1.y;
            rightDownPoint.x = point2.x;
            rightDownPoint.y = point2.y;
        }
    }

    /**
     * Clears the whole surface and strokes an 8 px green box; e.g. point1 (10,20) and point2
     * (110,70) give a top edge at y=20 and a bottom edge at y=70, each from x=10 to x=110, plus
     * sides at x=10 and x=110.
     */
    private void doDraw(Point point1, Point point2) {
        Paint mPaint = new Paint();
        mPaint.setStrokeWidth(8);//画笔宽度
        mPaint.setAntiAlias(true);//设置画笔为抗锯齿
        mPaint.setColor(Color.GREEN);//设置画笔颜色
        mPaint.setStyle(Paint.Style.STROKE);//设置绘图样式，对于设置为空心的效果

        // lockCanvas returns null when the surface is unavailable; the frame is then skipped, yet
        // the caller still marks the box consumed.
        canvas = mSurfaceHolder.lockCanvas();
        if (canvas == null) {
            return;
        }

        // Wipes to full transparency, then paints again with CLEAR, so no earlier box or outline
        // remains.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        canvas.drawPaint(mPaint);

        // SRC makes the lines replace the pixels they cover, including alpha, instead of blending
        // with them.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        canvas.drawLine(point1.x, point1.y, point2.x, point1.y, mPaint);
        canvas.drawLine(point2.x, point1.y, point2.x, point2.y, mPaint);
        canvas.drawLine(point1.x, point1.y, point1.x, point2.y, mPaint);
        canvas.drawLine(point1.x, point2.y, point2.x, point2.y, mPaint);

        mSurfaceHolder.unlockCanvasAndPost(canvas);
    }

    /**
     * Fixed-rate frame loop that draws the rubber band and the settled outline whenever their
     * flags are raised.
     */
    class MyRunnable implements Runnable {

        @Override
        public void run() {

            while (running) {
                long startTime = System.currentTimeMillis();
                // 清除屏幕并画当前状态
                if (mMoveDrawFlag) {
                    doDrawMove();
                    mMoveDrawFlag = false;
                }
                if (mStartDrawFlag) {
                    synchronized (CustomSurfaceView.class) {
                        doDraw2();
                        mStartDrawFlag = false;
                    }
                }
                int timeDiff = (int) (System.currentTimeMillis() - startTime);
                // Spins with yield until more than 60 ms have passed since the pass began; e.g. a
                // 15 ms draw is followed by about 46 ms of waiting.
                while (timeDiff <= 60) {
                    timeDiff = (int) (System.currentTimeMillis() - startTime);
                    // 当设置的刷新间隔时间大于实际执行的时间时，使该线程出让CPU资源
                    Thread.yield();
                }
            }

        }
    }



    /**
     * Clearing first removes the last rubber-band frame, leaving only the settled rectangle.
     */
    private void doDraw2() {
        mCanvas = mSurfaceHolder.lockCanvas();
        // Surface可能已被销毁
        if (mCanvas == null) {
            return;
        }
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mCanvas.drawPath(mPath, mPaint);
        mSurfaceHolder.unlockCanvasAndPost(mCanvas);
    }

    private void doDrawMove() {

        mCanvas = mSurfaceHolder.lockCanvas();
        // Surface可能已被销毁
        if (mCanvas == null) {
            return;
        }
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mCanvas.drawPath(mMovePath, mPaint);
        mSurfaceHolder.unlockCanvasAndPost(mCanvas);
    }





    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The raw action is compared, so multi-touch pointer actions match no case and are still
        // consumed.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isDownFlag  = true;
                mDownPoint.x = (int) event.getX();
                mDownPoint.y = (int) event.getY();
                mTempPoint.x = mDownPoint.x;
                mTempPoint.y = mDownPoint.y;
                mPath.reset();
                mPath.moveTo(mDownPoint.x, mDownPoint.y);
                break;
            case MotionEvent.ACTION_MOVE:
                mMovePoint.x = (int) event.getX();
                mMovePoint.y = (int) event.getY();
                mMovePath.reset();
                // Traces all four sides from the down corner to the moving corner; e.g. down
                // (100,100) and move (200,150) give (100,150)→(100,100)→(200,100)→(200,150), and
                // close() draws back to (100,150).
                mMovePath.moveTo(mDownPoint.x, mMovePoint.y);
                mMovePath.lineTo(mDownPoint.x, mDownPoint.y);
                mMovePath.lineTo(mMovePoint.x, mDownPoint.y);
                mMovePath.lineTo(mMovePoint.x, mMovePoint.y);
                mMovePath.close();
                mMoveDrawFlag = true;
                break;
            case MotionEvent.ACTION_UP:
                isUpFlag = true;
                mUpPoint.x = (int) event.getX();
                mUpPoint.y = (int) event.getY();
                mPath.reset();
                mPath.moveTo(mDownPoint.x, mDownPoint.y);
                mPath.lineTo(mUpPoint.x, mDownPoint.y);
                mPath.lineTo(mUpPoint.x, mUpPoint.y);
                mPath.lineTo(mDownPoint.x, mUpPoint.y);
                mPath.close();
                mStartDrawFlag = true;

                if(pointAcquire != null){
                    // The corners are passed as touched, not sorted, so a drag up and to the left
                    // gives a down point larger than the up point.
                    pointAcquire.getPoint(mDownPoint,mUpPoint);
                }

                break;
        }
        // Returning true consumes ACTION_DOWN, which is what keeps the move and up events for the
        // gesture arriving here.
        return true;
    }

    /**
     * 初始化触屏后的X,Y的坐标
     *
     */
    private void unInitPoint() {
        mDownPoint.x = 0;
        mDownPoint.y = 0;
        mUpPoint.x = 0;
        mUpPoint.y = 0;
    }

    public void setPointAcquire(PointAcquireListener listener){
        // Holds one listener; a new call replaces it, and null disables the callback.
        this.pointAcquire = listener;
    }
}
