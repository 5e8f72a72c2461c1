package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for WebRTC's VideoTrack (native, cannot load on a JVM): it keeps its sinks. A sink added
 * while the track delivers frames gets the frame it shows at once, as a renderer attached to it would.
 */
public class VideoTrack extends MediaStreamTrack {
    private final VideoSource source;
    final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    VideoTrack(String id, VideoSource source, MediaStreamTrack sender) {
        super(id, VIDEO_TRACK_KIND, sender);
        this.source = source;
    }

    public void addSink(VideoSink sink) {
        // A null sink is ignored here; WebRTC throws IllegalArgumentException.
        if (sink != null && !sinks.contains(sink)) {
            sinks.add(sink);
            VideoSource format = sender != null ? ((VideoTrack) sender).source : source;
            if (frameRate() > 0) sink.onFrame(new VideoFrame(format.width, format.height, 0));
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    @Override
    int frameRate() {
        if (state() != State.LIVE || !enabled()) return 0;
        return sender != null ? sender.frameRate() : source.frameRate();
    }
}
