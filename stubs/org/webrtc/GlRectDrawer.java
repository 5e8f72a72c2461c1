package org.webrtc;

/** Stand-in for WebRTC's GlRectDrawer (needs OpenGL, cannot run on a JVM): it draws nothing. */
public class GlRectDrawer implements RendererCommon.GlDrawer {
}
