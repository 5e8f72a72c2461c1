package org.webrtc.voiceengine;

/** Stand-in for WebRTC's WebRtcAudioUtils (native library, cannot load on a JVM). */
public class WebRtcAudioUtils {
    private static boolean useWebRtcBasedAcousticEchoCanceler;

    public static void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
        useWebRtcBasedAcousticEchoCanceler = enable;
    }
}
