/*
 * Base for one WebRTC connection in the Publisher or Subscriber role. It owns the PeerConnection,
 * its two DataChannels, a stats collector and a lifecycle state. candidate() filters incoming
 * remote candidates and schedules each one that passes on the player's executor.
 * RemoteDescriptionSetHandler later drains queuedRemoteCandidates into the connection once a
 * remote description is present. Tasks on that executor read the package fields directly, such as
 * the status that decides whether local candidates are sent or queued. closeInternal() tears
 * everything down and leaves the peer DISPOSED.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Common.BJYRtcStats;
import com.baijiayun.bjyrtcsdk.Common.Configs;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.LivePlayer;
import com.baijiayun.bjyrtcsdk.SFUSessionOptions;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Stream.StreamParams;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;

public abstract class Peer {
    private static final String TAG = "bjyrtc-BJYRtcPeer";
    /**
     * A random UUID from construction, replaced by updatePeerConnectionId(); OfferSender sends it
     * as the message's channelId.
     */
    protected String mPeerConnectionId;
    protected PeerConnection mPeerConnection;
    PeerParameters mPeerParams;
    private PEER_STATE mState = PEER_STATE.INIT;
    protected Enums.BJYSessionType mSessionType;
    protected SFUSessionOptions mSFUSessionOptions;
    protected LivePlayer mLivePlayer;
    protected boolean mEnableStatsReport;
    protected BJYRtcStats mWebRTCLog;
    /**
     * Starts as DISCONNECTED. IceCandidateHandler queues local candidates while DISCONNECTED and
     * sends them directly only while CONNECTED.
     */
    protected Configs.ConnectState status = Configs.ConnectState.DISCONNECTED;
    protected DataChannel dataChannel = null;
    protected DataChannel fileChannel = null;
    /**
     * IceCandidateHandler sets these flags, only ever to true, when it finds 'typ host', 'typ
     * srflx' or 'typ relay' in a local candidate it sends.
     */
    protected CandidateTypes candidateTypes = new CandidateTypes();
    protected FileState fileState = FileState.FREE;
    /**
     * Remote candidates wait here until the remote description is set.
     */
    LinkedList<IceCandidate> queuedRemoteCandidates = new LinkedList<>();
    /**
     * Becomes true when RemoteDescriptionSetHandler finds a remote description and flushes the
     * queued remote candidates.
     */
    boolean remoteDescriptionSet = false;

    class CandidateTypes {
        public boolean hasHostCandidate = false;
        public boolean hasSrflxCandidate = false;
        public boolean hasRelayCandidate = false;

        CandidateTypes() {
        }

        @Override
        public String toString() {
            // Logged after each sent candidate, e.g. 'host: true srflx: false relay: false' when
            // only a host candidate has been seen.
            return "host: " + this.hasHostCandidate + " srflx: " + this.hasSrflxCandidate + " relay: " + this.hasRelayCandidate;
        }
    }

    /**
     * This class assigns only INIT and DISPOSED; other values come through setPeerState().
     * isClose() tests for CLOSE alone, so a DISPOSED peer does not report as closed.
     */
    public enum PEER_STATE {
        INIT,
        CREATED,
        CONNECTED,
        FAILED,
        CLOSE,
        DISPOSED
    }

    protected enum FileState {
        BUSY,
        FREE
    }

    public enum Role {
        Publisher,
        Subscriber
    }

    public Peer(PeerParameters peerParameters) {
        this.mPeerParams = peerParameters;
        this.mLivePlayer = peerParameters.player;
        this.mPeerConnectionId = UUID.randomUUID().toString();
        this.mEnableStatsReport = false;
    }

    /**
     * Copies every byte from position 0 up to the source's limit, and leaves the source rewound
     * to 0. Example: a buffer of capacity 8 with its limit at 3 yields 3 bytes.
     */
    protected static byte[] buffer2Bytes(ByteBuffer byteBuffer) {
        ByteBuffer allocate = ByteBuffer.allocate(byteBuffer.capacity());
        ((Buffer) byteBuffer).rewind();
        allocate.put(byteBuffer);
        ((Buffer) byteBuffer).rewind();
        ((Buffer) allocate).flip();
        byte[] bytes = new byte[allocate.remaining()];
        allocate.get(bytes);
        return bytes;
    }

    /**
     * Does nothing when there is no player. Otherwise the candidate is handled on the player's
     * executor, so candidate() returns before the candidate is processed.
     */
    private void candidateInternal(JSONObject candidate) {
        if (this.mLivePlayer != null) {
            this.mLivePlayer.getExecutor().execute(new RemoteCandidateTask(this, candidate));
        }
    }

    public void candidate(JSONObject candidate) {
        try {
            // Drops any candidate whose string contains 'tcp' or '::'. A missing 'candidate' key
            // throws JSONException, which is printed, and nothing is scheduled.
            if (!candidate.getString("candidate").contains("tcp") && !candidate.getString("candidate").contains("::")) {
                candidateInternal(candidate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.mPeerConnection != null && this.mPeerConnection.iceGatheringState() == PeerConnection.IceGatheringState.COMPLETE) {
            CandidateTypes candidateTypes = this.candidateTypes;
            if (candidateTypes.hasHostCandidate && candidateTypes.hasSrflxCandidate) {
                boolean hasRelayCandidate = candidateTypes.hasRelayCandidate;
            }
        }
    }

    /**
     * The stats collector, which is built on this connection, is stopped before the connection is
     * disposed. Each channel is closed only if not already CLOSED. Every reference is set to null,
     * so a second call skips each step.
     */
    protected void closeInternal(String name) {
        if (this.mWebRTCLog != null) {
            LogUtil.i(TAG, "---===" + name + " stop webrtc log");
            this.mWebRTCLog.stop();
            this.mWebRTCLog = null;
        }
        if (this.dataChannel != null) {
            if (this.dataChannel.state() != DataChannel.State.CLOSED) {
                this.dataChannel.close();
            }
            this.dataChannel = null;
        }
        if (this.fileChannel != null) {
            if (this.fileChannel.state() != DataChannel.State.CLOSED) {
                this.fileChannel.close();
            }
            this.fileChannel = null;
        }
        if (this.mPeerConnection != null) {
            LogUtil.i(TAG, "---===" + name + " dispose PeerConnection");
            this.mPeerConnection.dispose();
            this.mPeerConnection = null;
        }
        // Set even when nothing was open, so after any call getPeerState() reports DISPOSED and
        // isClose() returns false.
        this.mState = PEER_STATE.DISPOSED;
    }

    public abstract void addRemoteICECandidate(JSONObject candidate);

    public abstract StreamParams getStreamParams();

    abstract void reportError(Errors errors);

    public void enableStatsReport(boolean enable) {
        this.mEnableStatsReport = enable;
    }

    public PeerConnection getPeerConnection() {
        return this.mPeerConnection;
    }

    public final String getPeerConnectionId() {
        return this.mPeerConnectionId;
    }

    public PeerParameters getPeerParameters() {
        return this.mPeerParams;
    }

    public PEER_STATE getPeerState() {
        return this.mState;
    }

    public boolean isClose() {
        return this.mState == PEER_STATE.CLOSE;
    }

    public boolean isStatsReportEnabled() {
        return this.mEnableStatsReport;
    }

    public void setPeerState(PEER_STATE state) {
        this.mState = state;
    }

    public void setSFUSessionOptions(SFUSessionOptions options) {
        this.mSFUSessionOptions = options;
    }

    public void setSessionType(Enums.BJYSessionType sessionType) {
        this.mSessionType = sessionType;
    }

    /**
     * Gives the peer a fresh UUID, which the next offer carries as channelId.
     */
    public void updatePeerConnectionId() {
        this.mPeerConnectionId = UUID.randomUUID().toString();
    }

    /**
     * Fixed settings for each peer: player becomes mLivePlayer, and jsonData and hasData fill the
     * offer's 'attr' and 'data'. enableQualityMonitor is passed to the subscriber's stats
     * collector.
     */
    public static class PeerParameters {
        public final String userId;
        final JSONObject jsonData;
        final List<PeerConnection.IceServer> iceServers;
        final boolean hasData;
        final boolean subAudio;
        final boolean subVideo;
        final boolean enableQualityMonitor;
        final LivePlayer player;
        final int mReportPeriod;

        public PeerParameters(String userId, JSONObject jsonData, List<PeerConnection.IceServer> iceServers, boolean hasData, boolean subAudio, boolean subVideo, boolean enableQualityMonitor, LivePlayer livePlayer, int reportPeriod) {
            this.userId = userId;
            this.jsonData = jsonData;
            this.iceServers = iceServers;
            this.hasData = hasData;
            this.subAudio = subAudio;
            this.subVideo = subVideo;
            this.enableQualityMonitor = enableQualityMonitor;
            this.player = livePlayer;
            this.mReportPeriod = reportPeriod;
        }
    }
}
