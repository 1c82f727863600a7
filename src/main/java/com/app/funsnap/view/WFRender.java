// A plain GL renderer that lets the screen run: it only clears WFSurfaceView; the live video is shown by WFImageView.
package com.app.funsnap.view;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WFRender implements GLSurfaceView.Renderer {

    public WFRender(WFSurfaceView view) {
    }

    /** No shaders are made, so there is nothing to free. */
    public void destroyShaders() {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }
}
