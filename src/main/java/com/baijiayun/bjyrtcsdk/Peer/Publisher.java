/*
 * Runs the sending side of a WebRTC session. publish() works on the player's executor: it readies
 * the local stream, creates the PeerConnection with that stream attached and requests an offer,
 * and PublisherSdpObserver hands the offer to CreateOfferTask. receivePubAnswer() marks the
 * publish as done, sends the local ICE candidates queued so far, then passes the answer to
 * SetAnswerTask. Remote candidates wait in queuedRemoteCandidates until remoteDescriptionSet is
 * true. mPubState goes from INIT through PUBLISHING to PUBLISHED, falls back to INIT on close() or
 * on ICE or connection failure, and becomes UNPUBLISHED after unpublished(), both of which first
 * run resetVariables.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baijiayun.bjyrtcsdk.AsyncTaskEvents;
import com.baijiayun.bjyrtcsdk.BJYVideoEncConfig;
import com.baijiayun.bjyrtcsdk.Common.BJYRtcStats;
import com.baijiayun.bjyrtcsdk.Common.Configs;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Stream.AbstractStream;
import com.baijiayun.bjyrtcsdk.Stream.LocalStream;
import com.baijiayun.bjyrtcsdk.Stream.StreamParams;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.bjyrtcsdk.Util.Util;
import com.baijiayun.bjyrtcsdk.VideoEncConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Publisher
 * 推流端
 */
public class Publisher extends Peer {
    private static final String TAG = "bjyrtc-BJYRTCPublisher";
    private Peer.FileState fileState;
    private static final int chunkSize = 16384;
    private BufferedInputStream bufferedInputStream;
    private File file;

    /**
     * In this class publish() sets PUBLISHING, receivePubAnswer() sets PUBLISHED, unpublished()
     * sets UNPUBLISHED, and close() and the failure callbacks set INIT; setPublishState() can set
     * any value.
     */
    public enum PUBLISH_STATE {INIT, PUBLISHING, PUBLISHED, UNPUBLISHING, UNPUBLISHED}

    public void receivePubReady() {

    }

    // Inner class for handling peerconnection SdpObserver events
    class PublisherSdpObserver implements SdpObserver {
        final Publisher publisher = Publisher.this;

        private PublisherSdpObserver() {
        }

        /**
         * Failures are only logged; mPubState stays PUBLISHING, and the timeout posted by
         * publish() is left to run.
         */
        @Override
        public void onCreateFailure(final String error) {
            LogUtil.e(TAG, "##### Publisher peerconnection SdpObserver onCreateFailure: " + error);
        }

        @Override
        public void onSetFailure(final String error) {
            LogUtil.e(TAG, "##### Publisher peerconnection SdpObserver onSetFailure: " + error);
        }

        @Override
        public void onCreateSuccess(final SessionDescription sdp) {
            // The SDP here is the result of the createOffer call in publish(); CreateOfferTask
            // receives it together with this observer.
            mLivePlayer.getExecutor().execute(new CreateOfferTask(this, sdp));
        }

        @Override
        public void onSetSuccess() {
            // Every successful set call reported to this observer schedules a
            // RemoteDescriptionSetHandler for this publisher.
            mLivePlayer.getExecutor().execute(new RemoteDescriptionSetHandler(Publisher.this));
        }
    }

    /**
     * Class for handling PeerConnection.Observer
     */
    class PublisherPeerObserver implements PeerConnection.Observer {
        final Publisher publisher = Publisher.this;

        private PublisherPeerObserver() {
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            LogUtil.v(TAG, "onSignalingChange:" + signalingState);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            LogUtil.i(TAG, "Publisher onIceConnectionChange: " + iceConnectionState);
            // Events that arrive after close, or when no player is attached, are dropped, so a
            // connection being torn down raises no errors.
            if (mLivePlayer == null || Publisher.this.isClose()) {
                return;
            }

            mLivePlayer.getExecutor().execute(() -> {
                // CLOSED and DISCONNECTED ask the app observer to close. FAILED puts mPubState
                // back to INIT, the same value close() leaves, and reports E50003.
                if (iceConnectionState == PeerConnection.IceConnectionState.CLOSED
                        || iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    if (mObserver != null) {
                        mObserver.close();
                    }
                } else if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                    Publisher.this.mPubState = PUBLISH_STATE.INIT;
                    LogUtil.e(TAG, "Publisher Ice Connection change to failed, Observer error");
                    reportError(Errors.E50003);
                }
            });

        }

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
            LogUtil.i(TAG, "Publisher onConnectionChange:" + newState);
            // CONNECTED is recorded on the callback thread before the closed check. FAILED is
            // handled on the executor and only after that check.
            if (newState == PeerConnection.PeerConnectionState.CONNECTED) {
                setPeerState(PEER_STATE.CONNECTED);
            }
            if (mLivePlayer == null || Publisher.this.isClose()) {
                return;
            }

            mLivePlayer.getExecutor().execute(() -> {
                if (newState == PeerConnection.PeerConnectionState.FAILED) {
                    LogUtil.e(TAG, "Publisher onConnectionChange to Failed , Observer errors!");
                    setPeerState(PEER_STATE.FAILED);
                    reportError(Errors.E50004);
                    Publisher.this.mPubState = PUBLISH_STATE.INIT;
                }
            });

        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            LogUtil.v(TAG, "onIceConnectionReceivingChange: " + receiving);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {

        }

        @Override
        public void onIceCandidate(final IceCandidate iceCandidate) {
            LogUtil.v(TAG, "onIceCandidate: " + iceCandidate);
            // Each gathered candidate goes to LocalIceCandidateTask; unlike the state callbacks,
            // mLivePlayer is not null-checked here.
            mLivePlayer.getExecutor().execute(new LocalIceCandidateTask(this, iceCandidate));
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {

        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            LogUtil.v(TAG, "onAddStream");
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            LogUtil.v(TAG, "onRemoveStream");
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            LogUtil.v(TAG, "onDataChannel: " + dataChannel.label());
        }

        @Override
        public void onRenegotiationNeeded() {
            LogUtil.v(TAG, "onRenegotiationNeeded");
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {

        }
    }

    /**
     * Local candidates held back until the answer arrives; receivePubAnswer sends them in
     * insertion order and clears the list, and resetVariables clears it as well.
     */
    LinkedList<IceCandidate> queuedLocalCandidates = new LinkedList<>();
    /**
     * Used as the "to" field of every outgoing candidate message.
     */
    String opposite;
    /**
     * Set to null by close(), which turns reportError and sendLocalCandidate into no-ops.
     */
    PublisherObserver mObserver;
    PublisherSdpObserver mSdpObserver;
    private PeerConnection.Observer mPeerConnectionObserver;
    private StreamParams mStreamParams;
    private RtpSender mVideoRtpSender = null;
    private RtpSender mAudioRtpSender = null;

    PUBLISH_STATE mPubState = PUBLISH_STATE.INIT;
    private double fileSize = 0;
    int mFpsSendFreezeCount = 0;

    /**
     * The stream argument is not stored; the local stream is always looked up through mLivePlayer.
     */
    public Publisher(PeerParameters params, AbstractStream stream) {
        super(params);
    }

    /**
     * Create PeerConnection
     *
     * @return Success/Fail
     */

    private boolean createPeerConnectionInternal() {
        if (mLivePlayer == null) {
            return false;
        }

        PeerConnectionFactory factory = mLivePlayer.getPeerConnectionFactory();
        if (factory == null) {
            return false;
        }

        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(mPeerParams.iceServers);
        // Disabling TCP candidates limits gathering to UDP. BALANCED bundles each media type
        // separately, and REQUIRE insists on RTCP multiplexing.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.BALANCED;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.keyType = PeerConnection.KeyType.RSA;

        rtcConfig.audioJitterBufferFastAccelerate = true;
        rtcConfig.enableCpuOveruseDetection = false;

        mPeerConnectionObserver = new PublisherPeerObserver();
        mPeerConnection = factory.createPeerConnection(rtcConfig, mPeerConnectionObserver);
        updatePeerConnectionId();

        LogUtil.i(TAG, "Update Publisher PeerConnection id:" + getPeerConnectionId());

        if (getLocalStream() != null) {
            MediaStream stream = getLocalStream().getMediaStream();
            if (stream == null) {
                LogUtil.e(TAG, "FATAL: Local MediaStream is null, cannot create offer!!");
                return false;
            }

            LogUtil.v(TAG, "Add local media mStream and create offer");
            mPeerConnection.addStream(stream);

            // addStream creates one sender per track. The last video and the last audio sender
            // found are kept; updateBitrateRange needs mVideoRtpSender.
            if (mPeerConnection.getSenders().size() != 0) {
                for (RtpSender sender : mPeerConnection.getSenders()) {
                    if (sender.track() != null) {
                        String trackType = sender.track().kind();
                        if (trackType.equals("video")) {
                            LogUtil.v(TAG, "Found video sender.");
                            mVideoRtpSender = sender;
                        } else if (trackType.equals("audio")) {
                            LogUtil.v(TAG, "Found audio sender.");
                            mAudioRtpSender = sender;
                        }
                    }
                }
            } else {
                LogUtil.e(TAG, "Failed to get RtpSenders from local peerconnection");
            }

        }

        setPeerState(PEER_STATE.CREATED);
        return true;
    }

    // Get local stream from LivePlayer
    final LocalStream getLocalStream() {
        if (mLivePlayer != null) {
            return mLivePlayer.getLocalStream();
        }
        return null;
    }

    /**
     * Runs as its own executor task, queued after the current one, so candidates flushed earlier
     * go out before the answer is applied.
     */
    private void receiveInternal(JSONObject sdpObj) {
        mLivePlayer.getExecutor().execute(new SetAnswerTask(this, sdpObj));
    }

    // Error callback
    @Override
    final void reportError(final Errors errorCode) {
        if (mObserver != null) {
            mObserver.errors(errorCode, null);
        }
    }

    /**
     * Clears per-connection state so the next publish starts without stale senders or candidates.
     * Setting remoteDescriptionSet to false makes new remote candidates queue again, and removing
     * publishTimeoutRunnable cancels the pending five-second check.
     */
    private void resetVariables() {
        mAudioRtpSender = null;
        mVideoRtpSender = null;
        queuedLocalCandidates.clear();
        queuedRemoteCandidates.clear();
        remoteDescriptionSet = false;

        mFpsSendFreezeCount = 0;

        mSdpObserver = null;
        mPeerConnectionObserver = null;

        if (mHandler != null) {
            mHandler.removeCallbacks(publishTimeoutRunnable);
        }

        // The local stream is detached from its renderer and marked unpublished only while a
        // PeerConnection still exists.
        if (mPeerConnection != null && getLocalStream() != null) {
            getLocalStream().updateVideoRenderer(null, false);
            getLocalStream().unpublished();
        }

    }

    /**
     * Stats callbacks handed to BJYRtcStats; the forwarder is attached only when
     * mEnableStatsReport is set.
     */
    private BJYRtcStats.PeerStatsObserver mWebRTCLogObserver = new PublisherStatsObserver(this);
    private BJYRtcStats.PeerStatsReporter mStatsReporter = new PeerStatsForwarder(this);

    /**
     * Does nothing without a local stream. The collector is started first, and only then are the
     * default checks on mStreamParams and the quality observer added.
     */
    private void runRtcStatsReport() {
        if (getLocalStream() != null) {
            mWebRTCLog = new BJYRtcStats(mPeerConnection, Role.Publisher,
                    getLocalStream(), mWebRTCLogObserver, mPeerParams.enableQualityMonitor, mSFUSessionOptions,
                    mLivePlayer.getExecutor(), mLivePlayer.getContext());

            if (mEnableStatsReport) {
                mWebRTCLog.setStatsReporter(mStatsReporter);
            }
            mWebRTCLog.start();
            mWebRTCLog.addDefaultCheck(mStreamParams);
            mWebRTCLog.addObserver(new PublisherQualityEvents(this));
        }
    }

    /**
     * fileState is set to BUSY before reading. If the file cannot be opened, the exception is
     * printed and nothing is sent.
     */
    private void sendFileInternal() {
        fileState = Peer.FileState.BUSY;
        Log.v(TAG, "Send file name:" + file.getName() + " size:" + fileSize);
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            double remainingSize = fileSize;
            // Reads the file in chunks of at most chunkSize (16384) bytes and sends each one as a
            // binary DataChannel message. For example, a 40000-byte file goes out as 16384, 16384
            // and 7232 bytes. The loop exits once the bytes read add up to fileSize, or at the end
            // of the file.
            while (remainingSize > 0) {
                byte[] bytes;
                int byteLength;
                try {
                    if (remainingSize > chunkSize) {
                        bytes = new byte[chunkSize];
                        byteLength = bufferedInputStream.read(bytes, 0, chunkSize);
                    } else {
                        bytes = new byte[(int) remainingSize];
                        byteLength = bufferedInputStream.read(bytes, 0, (int) remainingSize);
                    }
                    // The count subtracted is what read() returned, but the whole array is wrapped
                    // and sent. On a short read, the tail of the array holds zeros that still go
                    // out, and the remainder is requested again on the next pass. A file shorter
                    // than fileSize ends the loop when read() returns -1.
                    if (byteLength < 0) {
                        break;
                    }
                    remainingSize -= byteLength;
                    ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
                    DataChannel.Buffer buffer = new DataChannel.Buffer(byteBuffer, true);
                    fileChannel.send(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The arguments reach SendFileInfoTask in a different order from this method's parameters:
     * name before size.
     */
    private void sendFileName(String fileType, double fileSize, String fileName) {
        mLivePlayer.getExecutor().execute(
                new SendFileInfoTask(this, fileType, fileName, fileSize));
    }

    private DataChannel.Observer fileChannelObserver = new FileChannelObserver(this);

    /**
     * Bound to the main looper, so the publish timeout runs on the UI thread rather than on the
     * executor.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    // Send local ice candidate to remote peer
    final void sendLocalCandidate(IceCandidate candidate) {
        JSONObject json = new JSONObject();
        JSONObject jsonCandidate = new JSONObject();
        if (mObserver == null) {
            return;
        }
        try {
            json.put("type", "offer");
            json.put("to", opposite);
            json.put("channelId", mPeerConnectionId);
            jsonCandidate.put("sdpMid", candidate.sdpMid);
            jsonCandidate.put("candidate", candidate.sdp);
            jsonCandidate.put("sdpMLineIndex", candidate.sdpMLineIndex);
            json.put("candidate", jsonCandidate);
            Log.v(TAG, json.toString());
            mObserver.iceCandidate(json);
        } catch (JSONException e) {
            reportError(Errors.E50000);
        }
    }

    /**
     * Blocks the calling thread, polling every 20 ms with no upper limit, until the player reports
     * the preview ready; an interrupt is printed and polling continues.
     */
    private void waitForPreviewReady() {
        if (mLivePlayer == null) {
            return;
        }
        while (!mLivePlayer.isPreviewReady()) {
            LogUtil.w(TAG, "### Preview is initialize local stream, wait...");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // ------------- Public APIs

    public void addObserver(PublisherObserver observer) {
        // The observer is installed asynchronously by AddObserverTask, so callbacks raised before
        // that task runs see the previous mObserver.
        mLivePlayer.getExecutor().execute(new AddObserverTask(this, observer));
    }

    @Override
    public void addRemoteICECandidate(JSONObject candidate) {
        if (mLivePlayer != null) {
            mLivePlayer.getExecutor().execute(() -> {
                try {
                    IceCandidate iceCandidate = new IceCandidate(candidate.getString("sdpMid"),
                            candidate.getInt("sdpMLineIndex"), candidate.getString("candidate"));
                    if (remoteDescriptionSet) {
                        LogUtil.i(TAG, "Add remote ice candidate to peerconnection");
                        mPeerConnection.addIceCandidate(iceCandidate);
                    } else {
                        LogUtil.i(TAG, "Add remote ice candidate to remote candidate queue");
                        queuedRemoteCandidates.add(iceCandidate);
                    }
                } catch (JSONException e) {
                    LogUtil.e("Publisher JSON Error ", e.getMessage());
                }
            });
        }

    }

    /**
     * Read by runRtcStatsReport inside the publish task, so it must be set before that task runs
     * to affect the default checks.
     */
    public void addStreamParams(StreamParams params) {
        mStreamParams = params;
    }

    @Override
    public StreamParams getStreamParams() {
        return mStreamParams;
    }

    /**
     * Posted five seconds after each publish() call and removed in resetVariables.
     */
    private final Runnable publishTimeoutRunnable = new PublishStateChecker(this);

    /**
     * The CLOSE state and the null observer are set before teardown so that callbacks arriving
     * meanwhile produce no reports. resetVariables runs while mPeerConnection is still set,
     * because its local-stream cleanup is skipped when it is null. An exception from closeInternal
     * is printed, and mPubState still ends at INIT.
     */
    public void close() {

        setPeerState(PEER_STATE.CLOSE);

        mObserver = null;
        mWebRTCLogObserver = null;

        if (mLivePlayer != null) {
            // 关闭音频保存
            mLivePlayer.toggleAudioSave(false);
        }

        resetVariables();

        if (getLocalStream() != null) {
            getLocalStream().setPeer(null);
        }

        try {
            super.closeInternal("Publisher");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPubState = PUBLISH_STATE.INIT;
    }

    public PUBLISH_STATE getPublishState() {
        return mPubState;
    }

    /**
     * The connection work runs on the executor, while the five-second timeout is posted at once on
     * the main handler, whether or not that work succeeds.
     */
    public void publish(boolean enableVideo, boolean enableAudio, AsyncTaskEvents publishResult) {

        mLivePlayer.getExecutor().execute(() -> {
            MediaConstraints constraints = new MediaConstraints();
            // The offer asks to receive audio and video and requests DTLS-SRTP key agreement.
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
            constraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

            this.setPeerState(PEER_STATE.INIT);
            // The local stream is linked and initialised before the connection is created, so
            // addStream finds its MediaStream.
            if (getLocalStream() != null) {
                getLocalStream().setPeer(this);
                getLocalStream().init(enableVideo);
            }

            // On failure E20004 is reported and the task stops, leaving mPubState unchanged.
            if (!createPeerConnectionInternal()) {
                LogUtil.e(TAG, "Create PeerConnection failed, reset publish state to init");
                reportError(Errors.E20004);
                return;
            }

            // Create observers which is used by peerconnection
            mSdpObserver = new PublisherSdpObserver();
            // PUBLISHING is set before the offer is requested, and stats collection starts right
            // after the request rather than once the offer exists.
            mPubState = PUBLISH_STATE.PUBLISHING;
            // Create offer
            // When success, invoke callback onCreateSuccess of mSdpObserver
            LogUtil.v(TAG, "Publish start, create offer......");
            mPeerConnection.createOffer(mSdpObserver, constraints);
            runRtcStatsReport();
        });

        if (mHandler != null) {
            // 5 * 1000 gives a 5000 ms delay.
            mHandler.postDelayed(publishTimeoutRunnable, 5 * 1000);
        }

    }

    /**
     * 收到onpubanswer
     *
     * @param object 收到的消息
     */
    public void receivePubAnswer(final JSONObject object) {
        mPubState = PUBLISH_STATE.PUBLISHED;

        if (mLivePlayer != null) {
            // 开启音频保存
            mLivePlayer.toggleAudioSave(true);
        }
        status = Configs.ConnectState.CONNECTED;
        if (mLivePlayer != null) {
            mLivePlayer.getExecutor().execute(() -> {
                for (IceCandidate candidate : queuedLocalCandidates) {
                    sendLocalCandidate(candidate);
                }
                queuedLocalCandidates.clear();
                receiveInternal(object);
            });
        }

    }

    public void sendMessage(String message) {
        mLivePlayer.getExecutor().execute(new SendMessageTask(this, message));
    }

    /**
     * Writes the state directly on the calling thread, with no executor hop.
     */
    public void setPublishState(PUBLISH_STATE state) {
        mPubState = state;
    }

    /**
     * Tears down like close() but keeps mObserver and the local stream's peer link, leaves audio
     * saving alone and ends in UNPUBLISHED; it runs on the caller's thread.
     */
    public void unpublished() {
        LogUtil.v(TAG, Util.getThreadInfo() + "unpublished() in");
        if (mPeerConnection != null && getLocalStream() != null) {
            LogUtil.v(TAG, "isMediaStreamAlive:" + getLocalStream().isMediaStreamAlive());
        }

        resetVariables();

        try {
            super.closeInternal("Publisher");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPubState = PUBLISH_STATE.UNPUBLISHED;
    }

    /**
     * Copies the selected video properties onto every encoding of the video sender, turning kbps
     * into bps: minBitrate 200 and bitRate 800 become 200000 and 800000. The config must be a
     * BJYVideoEncConfig for the cast. With no encodings yet the method returns early, and a
     * rejected setParameters is only logged.
     */
    public void updateBitrateRange() {
        if (mVideoRtpSender != null && mLivePlayer != null) {
            RtpParameters parameters = mVideoRtpSender.getParameters();
            if (parameters.encodings.size() == 0) {
                LogUtil.w(TAG, "RtpParameters are not ready.");
                return;
            }
            final VideoEncConfig videoEncConfig = mLivePlayer.getVideoEncConfig();
            if (videoEncConfig != null) {
                final BJYVideoEncConfig.BJYVideoProps curConfig =
                        (BJYVideoEncConfig.BJYVideoProps) ((BJYVideoEncConfig) videoEncConfig).getSelectedVideoProp();
                for (RtpParameters.Encoding encoding : parameters.encodings) {
                    encoding.minBitrateBps = curConfig.minBitrate * 1000;
                    encoding.maxBitrateBps = curConfig.bitRate * 1000;
                    encoding.maxFramerate = curConfig.frameRate;
                }
                if (!mVideoRtpSender.setParameters(parameters)) {
                    LogUtil.e(TAG, "RtpSender.setParameters failed.");
                }
                LogUtil.i(TAG,
                        "Update local video config: [" +
                                curConfig.resolution.width + "x" + curConfig.resolution.height + ", " +
                                curConfig.minBitrate + ", " + curConfig.bitRate + ", " + curConfig.frameRate + "]");
            }
        }
    }
}
