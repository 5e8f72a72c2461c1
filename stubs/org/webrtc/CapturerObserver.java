package org.webrtc;

/** Stand-in for WebRTC's CapturerObserver (native, cannot load on a JVM). */
public interface CapturerObserver {
    void onCapturerStarted(boolean success);
    void onCapturerStopped();
    void onFrameCaptured(VideoFrame frame);
}
