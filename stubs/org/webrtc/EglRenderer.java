package org.webrtc;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

/**
 * Stand-in for WebRTC's EglRenderer (needs EGL, cannot run on a JVM): it draws nothing, and only
 * keeps whether it has a surface and is mirrored, and the last frame it was given. A frame
 * listener gets that frame, or the next one, once: a blank bitmap of its size.
 */
public class EglRenderer implements VideoSink {
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    private final String name;
    private SurfaceTexture surface;
    private boolean mirror;
    private VideoFrame lastFrame;
    private FrameListener frameListener;
    private float frameListenerScale;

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

    public synchronized void addFrameListener(FrameListener listener, float scale) {
        frameListener = listener;
        frameListenerScale = scale;
        // Delivers the kept frame at once; WebRTC waits for the next rendered frame.
        if (lastFrame != null) onFrame(lastFrame);
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        lastFrame = frame;
        FrameListener listener = frameListener;
        frameListener = null;
        if (listener != null) {
            listener.onFrame(Bitmap.createBitmap(Math.max(1, (int) (frame.getRotatedWidth() * frameListenerScale)),
                    Math.max(1, (int) (frame.getRotatedHeight() * frameListenerScale)), Bitmap.Config.ARGB_8888));
        }
    }

    public synchronized void release() {
        surface = null;
        lastFrame = null;
        frameListener = null;
    }
}
