package org.webrtc;

/** Stand-in for WebRTC's RtpSender (native, cannot load on a JVM): one encoding, kept as set. */
public class RtpSender {
    private final MediaStreamTrack track;
    private RtpParameters parameters = new RtpParameters();

    RtpSender(MediaStreamTrack track) {
        this.track = track;
        parameters.encodings.add(new RtpParameters.Encoding());
    }

    public MediaStreamTrack track() {
        return track;
    }

    /**
     * Returns the kept object, so edits apply without setParameters; WebRTC returns a copy.
     */
    public RtpParameters getParameters() {
        return parameters;
    }

    public boolean setParameters(RtpParameters parameters) {
        this.parameters = parameters;
        return true;
    }
}
