package com.baijiayun.bjyrtcsdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import java.util.concurrent.CountDownLatch;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.GlRectDrawer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Shows the frames of a video track in a TextureView: the TextureView twin of WebRTC's
 * SurfaceViewRenderer. Its EGL surface follows the view's SurfaceTexture.
 */
public class TextureViewRenderer extends TextureView implements TextureView.SurfaceTextureListener, VideoSink {
    private final EglRenderer eglRenderer = new EglRenderer("TextureViewRenderer");
    private boolean initialized;

    public TextureViewRenderer(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    /** Renders with the shared EGL context; later calls do nothing. */
    public synchronized void init(EglBase.Context sharedContext) {
        if (!initialized) {
            initialized = true;
            eglRenderer.init(sharedContext, EglBase.CONFIG_PLAIN, new GlRectDrawer());
        }
    }

    public void setMirror(boolean mirror) {
        eglRenderer.setMirror(mirror);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        eglRenderer.onFrame(frame);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        eglRenderer.createEglSurface(surface);
    }

    /** Waits until the renderer has let go of the surface, which the view then releases. */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        CountDownLatch latch = new CountDownLatch(1);
        eglRenderer.releaseEglSurface(new TextureViewRendererCountDownTask(this, latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
