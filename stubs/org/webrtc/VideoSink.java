package org.webrtc;

/** Stand-in for WebRTC's VideoSink (native, cannot load on a JVM). */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
