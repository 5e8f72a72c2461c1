package org.webrtc;

/** Stand-in for WebRTC's AudioSource (native, cannot load on a JVM): there is no microphone here. */
public class AudioSource {
}
