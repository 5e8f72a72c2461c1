package org.webrtc;

/** Stand-in for WebRTC's RendererCommon (needs OpenGL, cannot run on a JVM): its drawer, events and scaling types. */
public class RendererCommon {
    public interface GlDrawer {
    }

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    /**
     * WebRTC also has SCALE_ASPECT_FILL.
     */
    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_BALANCED }
}
