package org.webrtc;

/** Stand-in for WebRTC's SdpObserver (native library, cannot load on a JVM). */
public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);
    void onSetSuccess();
    void onCreateFailure(String error);
    void onSetFailure(String error);
}
