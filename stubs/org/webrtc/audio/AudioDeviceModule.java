package org.webrtc.audio;

/** Stand-in for WebRTC's AudioDeviceModule (native library, cannot load on a JVM). */
public interface AudioDeviceModule {
    void release();
}
