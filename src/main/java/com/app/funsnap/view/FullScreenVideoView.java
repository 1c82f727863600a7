/*
 * Video view that ignores the parent's measure specs and sizes itself to the full default display,
 * so the video covers the whole screen.
 */
package com.app.funsnap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * 解决VideoView全屏显示
 */
public class FullScreenVideoView extends VideoView {


    /**
     * 第一种直接编写Java代码的时候使用。
     */
    public FullScreenVideoView(Context context) {
        super(context);
    }


    /**
     * 第二种是在布局文件中使用。
     */
    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 第三种只会在，View有style的时候调用。
     */
    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 重写此方法强制全屏
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        // Reads the display size in pixels as reported for the current orientation.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        // super.onMeasure is never called, so VideoView's aspect-ratio sizing is bypassed and the
        // view takes the whole display.
        setMeasuredDimension(width,height);
    }





}
