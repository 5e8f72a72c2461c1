package org.webrtc;

/** Stand-in for WebRTC's VideoFrame (native, cannot load on a JVM): no picture is captured here. */
public class VideoFrame {
}
