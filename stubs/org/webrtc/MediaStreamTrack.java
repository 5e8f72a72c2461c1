package org.webrtc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for WebRTC's MediaStreamTrack (native, cannot load on a JVM). A track made by the
 * factory is kept under its id, so that a remote track of this process can carry its frames.
 */
public class MediaStreamTrack {
    public static final String AUDIO_TRACK_KIND = "audio";
    public static final String VIDEO_TRACK_KIND = "video";

    public enum State { LIVE, ENDED }

    static final Map<String, MediaStreamTrack> local = new ConcurrentHashMap<>();

    private final String id;
    private final String kind;
    /** The local track whose frames a remote track receives; null for a local track. */
    final MediaStreamTrack sender;
    private volatile boolean enabled = true;
    private volatile State state = State.LIVE;

    MediaStreamTrack(String id, String kind, MediaStreamTrack sender) {
        this.id = id;
        this.kind = kind;
        this.sender = sender;
        if (sender == null) local.put(id, this);
    }

    public String id() {
        return id;
    }

    public String kind() {
        return kind;
    }

    public State state() {
        return state;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    /** Frames a second this track delivers: none while it or the track it receives is off. */
    int frameRate() {
        return 0;
    }

    /**
     * Calls after dispose still answer here; WebRTC throws IllegalStateException on a disposed
     * track.
     */
    public void dispose() {
        state = State.ENDED;
        if (sender == null) local.remove(id, this);
    }
}
