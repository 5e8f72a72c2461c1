package org.webrtc;

/** Stand-in for WebRTC's VideoEncoderFactory (native library, cannot load on a JVM). */
public interface VideoEncoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
