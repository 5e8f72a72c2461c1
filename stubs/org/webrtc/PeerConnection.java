/*
 * Nothing is sent or gathered here, unlike WebRTC: no ICE candidate, signalling-state change or
 * failure callback ever reaches the observer, and the ICE state jumps straight to connected.
 */
package org.webrtc;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Stand-in for WebRTC's PeerConnection (native, cannot load on a JVM). No packet is sent: it
 * answers createOffer with an offer SDP for the streams added and the media asked for, keeps the
 * descriptions it is given, announces the stream that a remote description sends (its tracks
 * carry the frames of the sending track of this process that the SDP names), and reports legacy
 * stats for its tracks. Callbacks come on the factory's signalling thread, as in WebRTC.
 */
public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }
    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }
    public enum TcpCandidatePolicy { ENABLED, DISABLED }
    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }
    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }
    public enum KeyType { RSA, ECDSA }

    public static class IceServer {
        public final String uri;

        IceServer(String uri) {
            this.uri = uri;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;

            Builder(String uri) {
                this.uri = uri;
            }

            public IceServer createIceServer() {
                return new IceServer(uri);
            }
        }
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public KeyType keyType = KeyType.ECDSA;
        public boolean audioJitterBufferFastAccelerate;
        public boolean enableCpuOveruseDetection = true;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);
        void onIceConnectionChange(IceConnectionState newState);
        void onConnectionChange(PeerConnectionState newState);
        void onIceConnectionReceivingChange(boolean receiving);
        void onIceGatheringChange(IceGatheringState newState);
        void onIceCandidate(IceCandidate candidate);
        void onIceCandidatesRemoved(IceCandidate[] candidates);
        void onAddStream(MediaStream stream);
        void onRemoveStream(MediaStream stream);
        void onDataChannel(DataChannel dataChannel);
        void onRenegotiationNeeded();
        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private final Observer observer;
    private final Executor signalingThread;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<RtpSender> senders = new ArrayList<>();
    private final List<MediaStream> remoteStreams = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    /** The network this machine plays: the percent of packets lost, and the audio level (0-255) heard. */
    public static volatile int lossPercent;
    public static volatile int audioLevel;
    /** Per ssrc report: {time of the last report, packets counted so far, packets lost so far}. */
    private final Map<String, long[]> counters = new HashMap<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;

    PeerConnection(Observer observer, Executor signalingThread) {
        this.observer = observer;
        this.signalingThread = signalingThread;
    }

    public boolean addStream(MediaStream stream) {
        localStreams.add(stream);
        for (MediaStreamTrack track : stream.audioTracks) senders.add(new RtpSender(track));
        for (MediaStreamTrack track : stream.videoTracks) senders.add(new RtpSender(track));
        return true;
    }

    public List<RtpSender> getSenders() {
        return senders;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        // The offer has no ice-ufrag, ice-pwd, fingerprint or candidate lines, unlike an offer
        // from WebRTC.
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.identityHashCode(this) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        offerSection(sdp, "audio", "111 0", "a=rtpmap:111 opus/48000/2\r\na=rtpmap:0 PCMU/8000\r\n", constraints);
        offerSection(sdp, "video", "96 98", "a=rtpmap:96 VP8/90000\r\na=rtpmap:98 H264/90000\r\n", constraints);
        SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, sdp.toString());
        signalingThread.execute(() -> sdpObserver.onCreateSuccess(offer));
    }

    private void offerSection(StringBuilder sdp, String kind, String types, String rtpmaps, MediaConstraints constraints) {
        MediaStream stream = null;
        MediaStreamTrack track = null;
        // Only the last track of each kind is kept, so an offer names one track per kind, whereas
        // WebRTC offers every track added.
        for (MediaStream s : localStreams) {
            for (MediaStreamTrack t : kind.equals("audio") ? s.audioTracks : s.videoTracks) {
                stream = s;
                track = t;
            }
        }
        boolean receive = false;
        for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
            receive |= pair.getKey().equalsIgnoreCase("OfferToReceive" + kind) && pair.getValue().equals("true");
        }
        if (track == null && !receive) return;
        sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(types).append("\r\na=mid:").append(kind).append("\r\n").append(rtpmaps);
        sdp.append(track == null ? "a=recvonly\r\n" : receive ? "a=sendrecv\r\n" : "a=sendonly\r\n");
        if (track != null) {
            String msid = stream.getId() + " " + track.id();
            sdp.append("a=msid:").append(msid).append("\r\na=ssrc:").append(track.id().hashCode() & 0x7fffffff).append(" msid:").append(msid).append("\r\n");
        }
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        // The description is only stored: WebRTC would start ICE gathering here and change the
        // signalling state, and neither happens.
        localDescription = sdp;
        signalingThread.execute(sdpObserver::onSetSuccess);
    }

    /** A remote description that sends media announces it as one stream, as WebRTC's Plan B does. */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        // Success is reported before the SDP is read and without any check, unlike WebRTC, which
        // parses it first and reports failures through onSetFailure.
        signalingThread.execute(sdpObserver::onSetSuccess);
        MediaStream stream = null;
        String kind = null;
        boolean sends = false;
        for (String line : sdp.description.split("\r\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
            } else if (line.equals("a=sendonly") || line.equals("a=sendrecv")) {
                sends = true;
            } else if (line.equals("a=recvonly") || line.equals("a=inactive")) {
                sends = false;
            } else if (line.startsWith("a=msid:") && sends) {
                String[] ids = line.substring(7).split(" ");
                if (stream == null) stream = new MediaStream(ids[0]);
                MediaStreamTrack sender = MediaStreamTrack.local.get(ids[1]);
                if (kind.equals("audio")) stream.addTrack(new AudioTrack(ids[1], sender));
                else stream.addTrack(new VideoTrack(ids[1], null, sender));
            }
        }
        if (stream != null) {
            MediaStream added = stream;
            remoteStreams.add(added);
            signalingThread.execute(() -> {
                observer.onAddStream(added);
                // The connection counts as connected at once, with no ICE checks, unlike WebRTC.
                observer.onIceConnectionChange(IceConnectionState.CONNECTED);
                observer.onConnectionChange(PeerConnectionState.CONNECTED);
            });
        }
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return remoteCandidates.add(candidate);
    }

    /** Candidates are only those written in the descriptions, so gathering has nothing to do. */
    public IceGatheringState iceGatheringState() {
        // This is always COMPLETE, even before any description is set, whereas WebRTC starts at
        // NEW.
        return IceGatheringState.COMPLETE;
    }

    /**
     * One ssrc report per track sent or received. Frames and packets are counted from the frame
     * rate of the track (one packet a frame, 50 a second for audio) over the time between reports,
     * less the lossPercent lost; audio comes at audioLevel.
     */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        // The track argument is ignored, so every track is reported, whereas WebRTC limits the
        // reports to the given track when one is passed.
        List<StatsReport> reports = new ArrayList<>();
        for (MediaStream stream : localStreams) addReports(reports, stream, "Sent");
        for (MediaStream stream : remoteStreams) addReports(reports, stream, "Received");
        signalingThread.execute(() -> statsObserver.onComplete(reports.toArray(new StatsReport[0])));
        return true;
    }

    private void addReports(List<StatsReport> reports, MediaStream stream, String way) {
        List<MediaStreamTrack> tracks = new ArrayList<>(stream.audioTracks);
        tracks.addAll(stream.videoTracks);
        long now = SystemClock.elapsedRealtime();
        for (MediaStreamTrack track : tracks) {
            boolean video = track.kind().equals(MediaStreamTrack.VIDEO_TRACK_KIND);
            int rate = video ? track.frameRate() : (track.enabled() ? 50 : 0);
            String id = "ssrc_" + track.id() + "_" + way;
            long[] counter = counters.get(id);
            if (counter == null) counters.put(id, counter = new long[]{now, 0, 0});
            // The counts are made up, not measured: audio at 50 a second over 2000 ms with
            // lossPercent 10 gives 100 packets, 90 counted and 10 lost.
            long packets = rate * (now - counter[0]) / 1000;
            long lost = packets * lossPercent / 100;
            counter[1] += packets - lost;
            counter[2] += lost;
            counter[0] = now;
            List<StatsReport.Value> values = new ArrayList<>();
            values.add(new StatsReport.Value("mediaType", track.kind()));
            values.add(new StatsReport.Value("packets" + way, String.valueOf(counter[1])));
            values.add(new StatsReport.Value("bytes" + way, String.valueOf(counter[1] * (video ? 1000 : 100))));
            values.add(new StatsReport.Value("packetsLost", String.valueOf(counter[2])));
            if (video) {
                values.add(new StatsReport.Value("googFrameRate" + way, String.valueOf(rate)));
                if (way.equals("Received")) values.add(new StatsReport.Value("googFrameRateOutput", String.valueOf(rate)));
            } else {
                values.add(new StatsReport.Value(way.equals("Sent") ? "audioInputLevel" : "audioOutputLevel", String.valueOf(audioLevel)));
            }
            reports.add(new StatsReport(id, "ssrc", now, values.toArray(new StatsReport.Value[0])));
        }
    }

    public void dispose() {
        localStreams.clear();
        senders.clear();
        for (MediaStream stream : remoteStreams) stream.dispose();
        remoteStreams.clear();
    }
}
