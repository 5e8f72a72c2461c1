package com.baijiayun.teamedialive;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the camera preview's GLSurfaceView: once the GL surface is ready it gives the
 * camera a SurfaceTexture to capture into, and it draws the processed frames through Preview.
 */
public class GLRenderer implements GLSurfaceView.Renderer {
    private final Preview mPreview = new Preview();
    private final RenderListener mListener;
    /**
     * volatile because it is made on the GL thread and read from other threads through
     * getSurfaceTexture; null until the surface is created.
     */
    private volatile SurfaceTexture mSurfaceTexture;

    GLRenderer(RenderListener listener) {
        mListener = listener;
    }

    SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    Preview getPreview() {
        return mPreview;
    }

    void adjustImageRotation(int degrees) {
        mPreview.setRotation(degrees);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // The camera's SurfaceTexture needs the external OES texture target.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        // Made again for each new GL surface, replacing the earlier texture and SurfaceTexture.
        mSurfaceTexture = new SurfaceTexture(textures[0]);
        // The program is built on this GL thread before the listener gets the texture, so frames
        // only arrive once the preview is set up.
        mPreview.init();
        mListener.onReady(mSurfaceTexture);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Draws over the whole surface at its new size.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Frees the camera's buffer; the picture drawn is the processed frame in Preview.
        mSurfaceTexture.updateTexImage();
        mPreview.draw();
    }

    interface RenderListener {
        void onReady(SurfaceTexture st);
    }
}
