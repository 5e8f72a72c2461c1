package org.webrtc;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

/**
 * Stand-in for WebRTC's EglRenderer (needs EGL, cannot run on a JVM): it draws nothing, and only
 * keeps whether it has a surface and is mirrored.
 */
public class EglRenderer implements VideoSink {
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    private final String name;
    private SurfaceTexture surface;
    private boolean mirror;

    public EglRenderer(String name) {
        this.name = name;
    }

    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
    }

    public void createEglSurface(SurfaceTexture surfaceTexture) {
        surface = surfaceTexture;
    }

    public void releaseEglSurface(Runnable completionCallback) {
        surface = null;
        completionCallback.run();
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }
}
