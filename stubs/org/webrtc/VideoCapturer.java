package org.webrtc;

import android.content.Context;

/** Stand-in for WebRTC's VideoCapturer (native, cannot load on a JVM). */
public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver);
    void startCapture(int width, int height, int framerate);
    void stopCapture() throws InterruptedException;
    void dispose();
}
