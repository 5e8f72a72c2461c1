package org.webrtc;

/** Stand-in for WebRTC's RtpReceiver (native library, cannot load on a JVM). */
public class RtpReceiver {
}
