package org.webrtc;

/** Stand-in for WebRTC's AudioTrack (native, cannot load on a JVM). */
public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id, MediaStreamTrack sender) {
        super(id, AUDIO_TRACK_KIND, sender);
    }
}
