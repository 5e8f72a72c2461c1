package org.webrtc;

/** Stand-in for WebRTC's SurfaceTextureHelper (needs EGL, cannot run on a JVM). */
public class SurfaceTextureHelper {
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
