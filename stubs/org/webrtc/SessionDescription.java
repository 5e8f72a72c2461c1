package org.webrtc;

/** Stand-in for WebRTC's SessionDescription (native library, cannot load on a JVM). */
public class SessionDescription {
    public enum Type { OFFER, PRANSWER, ANSWER }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
