// A plain GLSurfaceView (renderer WFRender) that lets the screen run: the live video is shown by WFImageView.
package com.app.funsnap.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class WFSurfaceView extends GLSurfaceView {

    public WFSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
