package org.webrtc;

/** Stand-in for WebRTC's VideoDecoderFactory (native library, cannot load on a JVM). */
public interface VideoDecoderFactory {
}
