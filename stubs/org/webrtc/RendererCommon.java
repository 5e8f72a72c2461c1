package org.webrtc;

/** Stand-in for WebRTC's RendererCommon (needs OpenGL, cannot run on a JVM). */
public class RendererCommon {
    public interface GlDrawer {
    }
}
