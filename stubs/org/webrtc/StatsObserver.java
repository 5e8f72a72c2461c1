package org.webrtc;

/** Stand-in for WebRTC's StatsObserver (native library, cannot load on a JVM). */
public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
