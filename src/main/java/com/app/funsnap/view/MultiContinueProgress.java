/*
 * Draws a horizontal bar of four equal segments separated by gaps and fills it according to a
 * progress value from 0 to 100. initView reads the size, maximum, starting progress and colors
 * from layout attributes. The drawing uses a 130-unit scale stretched to the attribute width
 * rather than the measured size. onDraw paints the background segments, maps progress onto that
 * scale by skipping the gaps, then fills the first two segments red, the last two blue, and any
 * crossed gap in the segment color. setProgress stores a new value and redraws.
 */
package com.app.funsnap.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.app.funsnap.R;

public class MultiContinueProgress extends View {
    private final int DEFAULT_WIDTH = 130;
    private final int DEFAULT_HEIGHT = 40;
    private final int DEFAULT_MAX = 100;
    private final int DEFAULT_PROGRESS = 0;
    private final int DEFAULT_PROGRESS_COLOR = Color.parseColor("#76B034");
    private final int DEFAULT_PROGRESS_BACK_COLOR = Color.parseColor("#EFEFEF");
    private float mWidth = DEFAULT_WIDTH;
    private float mHeight = DEFAULT_HEIGHT;
    /**
     * A float, so the fill can end partway through a segment; onDraw clamps it to 100 in place.
     */
    private float progress = DEFAULT_PROGRESS;
    private int max = DEFAULT_MAX;
    private int proColor = DEFAULT_PROGRESS_COLOR;
    private int proBackColor = DEFAULT_PROGRESS_BACK_COLOR;
    /**
     * Fill color for gaps the progress has passed; gaps not yet reached are left unpainted.
     */
    private int progressSegmentColor = proColor;
    private int progressDoubleSegColor = Color.GRAY;
    private Paint paint, redPaint, bluePaint;
    private float startX;
    private float startY;
    /**
     * Progress on the 130-unit scale, kept as a field, so a value that matches no range in onDraw,
     * such as a negative one, reuses the last drawn value.
     */
    private float mProgressTemp;
    public MultiContinueProgress(Context context) {
        this(context, null);
    }

    public MultiContinueProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiContinueProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes missing from the layout fall back to the defaults; dimensions come back in
        // pixels.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MultiContinueProgress, defStyleAttr, 0);
        mWidth = array.getDimension(R.styleable.MultiContinueProgress_contiue_progress_WIDTH, DEFAULT_WIDTH);
        mHeight = array.getDimension(R.styleable.MultiContinueProgress_contiue_progress_HEIGHT, DEFAULT_HEIGHT);
        max = array.getInteger(R.styleable.MultiContinueProgress_contiue_progress_MAX, DEFAULT_MAX);
        progress = array.getInteger(R.styleable.MultiContinueProgress_contiue_progress_PROGRESS, DEFAULT_PROGRESS);
        proColor = array.getColor(R.styleable.MultiContinueProgress_contiue_progress_PROGRESS_COLOR, DEFAULT_PROGRESS_COLOR);
        proBackColor = array.getColor(R.styleable.MultiContinueProgress_contiue_progress_PROGRESS_COLOR_BACK, DEFAULT_PROGRESS_BACK_COLOR);
        progressSegmentColor = array.getColor(R.styleable.MultiContinueProgress_contiue_progress_PROGRESS_COLOR_SEGMENT, DEFAULT_PROGRESS_COLOR);
        progressDoubleSegColor = array.getColor(R.styleable.MultiContinueProgress_contiue_progress_PROGRESS_COLOR_DOUBLESEG, Color.GRAY);
        // Recycled once read, because a TypedArray must be handed back for reuse.
        array.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#EFEFEF"));
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        startX = 0;
        startY = 0;

        // Width comes from the attribute, not the measured size. Example: mWidth 260 gives 2
        // pixels per unit.
        float proportionX = mWidth / 130;//按130等分切割进度条，其他尺寸做等比例拉升

        //灰色背景，各段的分界坐标
        float endProportionX = 25 * proportionX;
        // Segment edges on the 130-unit scale: segments span 0-25, 35-60, 70-95 and 105-130, with
        // 10-unit gaps between them.
        float endProportionX1 = 35 * proportionX;
        float endProportionX2 = 60 * proportionX;
        float endProportionX3 = 70 * proportionX;
        float endProportionX4 = 95 * proportionX;
        float endProportionX5 = 105 * proportionX;
        paint.setColor(proBackColor);
        paint.setStrokeWidth(10);
        float finalProportionX = 130 * proportionX;
        // Only the four segments get the background color, so the gaps show whatever lies behind
        // the view.
        canvas.drawRect(startX, startY, endProportionX, mHeight, paint);
        canvas.drawRect(endProportionX1, startY, endProportionX2, mHeight, paint);
        canvas.drawRect(endProportionX3, startY, endProportionX4, mHeight, paint);
        canvas.drawRect(endProportionX5, startY, finalProportionX, mHeight, paint);
        paint.setColor(Color.parseColor("#FF0000"));

        //红色开始部分，染色
        if (progress > 100) {
            // The ceiling is fixed at 100 whatever max is, and the clamp is written back to the
            // field.
            progress = 100;
        }
        //0-25
        if (progress >= 0 && progress <= 25) {
            // Each range adds 10 units for every gap already passed. Example: progress 40 becomes
            // 50 and progress 80 becomes 110.
            mProgressTemp = progress;

        }
        //26-50
        else if (progress > 25 && progress <= 50) {
            mProgressTemp = progress + 10;

        }
        //51-75
        else if (progress > 50 && progress <= 75) {
            mProgressTemp = progress + 20;

        } else if (progress > 75 && progress <= 100) {
            mProgressTemp = progress + 30;
        }

        // The four ranges match the segments, and every progress from 0 to 100 maps into exactly
        // one of them, so the fill never ends inside a gap.
        if (mProgressTemp >= 0 && mProgressTemp <= 25) {
            canvas.drawRect(startX, startY, mProgressTemp * proportionX, mHeight, paint);


        } else if (mProgressTemp > 35 && mProgressTemp <= 60) {
            // Example: temp 50 with mWidth 260 fills red up to 50 px, the segment color from 50 to
            // 70, then red from 70 to 100.
            paint.setColor(Color.parseColor("#ff0000"));
            canvas.drawRect(startX, startY, endProportionX, mHeight, paint);
            paint.setColor(progressSegmentColor);
            canvas.drawRect(endProportionX, startY, endProportionX1, mHeight, paint);
            paint.setColor(Color.parseColor("#ff0000"));
            canvas.drawRect(endProportionX1, startY, mProgressTemp * proportionX, mHeight, paint);

        } else if ((mProgressTemp > 70) && (mProgressTemp <= 95)) {
            // The fill in the third segment switches to blue, while the earlier segments stay red.
            paint.setColor(Color.parseColor("#ff0000"));
            canvas.drawRect(startX, startY, endProportionX, mHeight, paint);
            paint.setColor(progressSegmentColor);
            canvas.drawRect(endProportionX, startY, endProportionX1, mHeight, paint);
            paint.setColor(Color.parseColor("#ff0000"));
            canvas.drawRect(endProportionX1, startY, endProportionX2, mHeight, paint);
            paint.setColor(progressSegmentColor);
            canvas.drawRect(endProportionX2, startY, endProportionX3, mHeight, paint);
            paint.setColor(Color.parseColor("#0000ff"));
            canvas.drawRect(endProportionX3, startY, mProgressTemp * proportionX, mHeight, paint);

        } else if ((mProgressTemp > 105) && (mProgressTemp <= 130)) {
            // Every earlier segment and gap is filled, then blue up to temp; progress 100 gives
            // temp 130, which fills the whole bar.
            paint.setColor(Color.parseColor("#ff0000"));
            canvas.drawRect(startX, startY, endProportionX, mHeight, paint);
            paint.setColor(progressSegmentColor);
            canvas.drawRect(endProportionX, startY, endProportionX1, mHeight, paint);
            paint.setColor(Color.parseColor("#ff0000"));
            canvas.drawRect(endProportionX1, startY, endProportionX2, mHeight, paint);
            paint.setColor(progressSegmentColor);
            canvas.drawRect(endProportionX2, startY, endProportionX3, mHeight, paint);
            paint.setColor(Color.parseColor("#0000ff"));
            canvas.drawRect(endProportionX3, startY, endProportionX4, mHeight, paint);
            paint.setColor(progressSegmentColor);
            canvas.drawRect(endProportionX4, startY, endProportionX5, mHeight, paint);
            paint.setColor(Color.parseColor("#0000ff"));
            canvas.drawRect(endProportionX5, startY, mProgressTemp * proportionX, mHeight, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Redraws only when the value is at most max; a larger value is still stored and appears,
     * clamped to 100, at the next redraw from elsewhere.
     */
    public void setProgress(float proInt) {
        this.progress = proInt;
        if (progress <= max) {
            invalidate();
        }

    }
}
