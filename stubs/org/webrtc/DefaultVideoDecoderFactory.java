package org.webrtc;

/** Stand-in for WebRTC's DefaultVideoDecoderFactory (native library, cannot load on a JVM). */
public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
