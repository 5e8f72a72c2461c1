/*
 * Passes the callbacks of one WebRTC session to the engine observer, checking for null each time,
 * so events that come before setEngineObserver are dropped. Remote streams are stored by user id
 * when onSubStreamAvailable reports them and removed on unpublished or unsubscribed. The adapter
 * looks them up there when it plays them. Session types go to the observer as SessionTypeToInteger
 * numbers, but the stats objects map them by ordinal through toCommon.
 */
package com.baijiayun.bjyrtcengine.EventHandler;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;
import com.baijiayun.bjyrtcsdk.Common.BJYRtcStats;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.SFUSessionObserver;
import com.baijiayun.bjyrtcsdk.Stream.RemoteStream;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * The events of one session of the WebRTC engine (registered under its token name), told to the
 * engine's observer. It keeps the remote streams that arrived, to be played. Loss rates become
 * percent.
 */
public class BJYRtcSDKEventHandler implements SFUSessionObserver {
    private static final String TAG = "bjyrtc-BJYRtcSDKEventHandler";

    private final String mSessionName;
    /**
     * A ConcurrentHashMap lets lookups run alongside the callbacks' writes. A second stream for a
     * user replaces the first.
     */
    private final Map<String, RemoteStream> mRemoteStreams = new ConcurrentHashMap<>();
    /**
     * Volatile, so a newly set observer is seen by callbacks on other threads.
     */
    private volatile BJYRtcEventObserver mObserver;

    public BJYRtcSDKEventHandler(String sessionName) {
        mSessionName = sessionName;
    }

    public void setEngineObserver(BJYRtcEventObserver observer) {
        mObserver = observer;
    }

    /** The stream of that user, once it arrived; null before. */
    public RemoteStream getRemoteStream(String uid) {
        // Also null again once the user unpublished or was unsubscribed.
        return mRemoteStreams.get(uid);
    }

    public Iterable<RemoteStream> getRemoteStreams() {
        // A live view of the map. Its iterator sees later changes weakly and never throws
        // ConcurrentModificationException.
        return mRemoteStreams.values();
    }

    private static BJYRtcCommon.BJYSessionType toCommon(Enums.BJYSessionType type) {
        // Maps by position, so both enums must list session types in the same order. For example,
        // the SDK's second constant becomes BJY_SESSION_SCREEN_SHARE, and a third SDK constant
        // would have no match and throw.
        return BJYRtcCommon.BJYSessionType.values()[type.ordinal()];
    }

    @Override
    public void connected() {
        LogUtil.i(TAG, mSessionName + " connected");
    }

    @Override
    public void disconnected() {
        // Always sends reason 0, and the message names this session.
        if (mObserver != null) mObserver.onDisconnected(0, mSessionName + " lost the signalling server");
    }

    /** The room is joined once the camera session is accepted. */
    @Override
    public void authenticated() {
        // Only the session named "token" reports the join, with code 0. Other sessions
        // authenticate without telling the observer.
        if (mObserver != null && mSessionName.equals("token")) mObserver.onJoinRoomResult(0);
    }

    @Override
    public void error(Errors errors) {
        if (mObserver != null) {
            // Every error reuses this one enum constant, so an observer must read its fields
            // before the next error overwrites them.
            BJYRtcErrors error = BJYRtcErrors.DYNAMIC_ERROR;
            error.setErrCode(errors.num);
            error.setErrDescription(errors.message);
            error.setServerErrCode(errors.remoteNum);
            mObserver.onOccurError(error);
        }
    }

    @Override
    public void onKickout(String type) {
        if (mObserver != null) mObserver.onKickout(type);
    }

    @Override
    public void onGetServersResult(Map<String, JSONArray> servers) {
        if (mObserver != null) mObserver.onGetServersResult(servers);
    }

    @Override
    public void publishFailed(int code, String message, String server) {
        if (mObserver != null) mObserver.onPublishFailed(code, message, server);
    }

    @Override
    public void pubServerReceived(String server) {
        if (mObserver != null) mObserver.onPublishServerReceived(server);
    }

    @Override
    public void published(Enums.BJYSessionType type, String userId) {
        if (mObserver != null) mObserver.onPublishResult(Enums.SessionTypeToInteger(type), userId);
    }

    @Override
    public void unpublished(Enums.BJYSessionType type, String userId) {
        // Removed before the observer hears, so getRemoteStream already returns null inside its
        // handler.
        mRemoteStreams.remove(userId);
        if (mObserver != null) mObserver.onUnpublishResult(Enums.SessionTypeToInteger(type), userId);
    }

    @Override
    public void subscribed(Enums.BJYSessionType type, String userId, String server) {
        // The server is dropped, and the reason is always null.
        if (mObserver != null) mObserver.onSubscribeResult(Enums.SessionTypeToInteger(type), userId, null);
    }

    @Override
    public void subscribeFailed(String userId, int code, String message, String server) {
        if (mObserver != null) mObserver.onSubscribeFailed(userId, code, message, server);
    }

    @Override
    public void unsubscribed(Enums.BJYSessionType type, String userId) {
        mRemoteStreams.remove(userId);
        if (mObserver != null) mObserver.onUnsubscribeResult(Enums.SessionTypeToInteger(type), userId);
    }

    @Override
    public void onSubStreamAvailable(String userId, RemoteStream stream, Enums.BJYSessionType type) {
        // Stored before the observer is told, so its handler can fetch the stream with
        // getRemoteStream. Video and audio are each announced only if that track exists, so a
        // stream with both tracks fires two events.
        mRemoteStreams.put(userId, stream);
        if (mObserver != null) {
            if (stream.getVideoTrack() != null) mObserver.onRemoteVideoAvailable(userId, Enums.SessionTypeToInteger(type));
            if (stream.getAudioTrack() != null) mObserver.onRemoteAudioAvailable(userId, Enums.SessionTypeToInteger(type));
        }
    }

    @Override
    public void onAudioVolumeIndication(HashMap<String, String> levels) {
        if (mObserver != null) mObserver.onAudioVolumeIndication(levels);
    }

    @Override
    public void onStreamLost(double videoLost, double audioLost) {
        // The SDK gives fractions, so for example 0.05 becomes 5.0 percent.
        if (mObserver != null) mObserver.onStreamLost(videoLost * 100, audioLost * 100);
    }

    @Override
    public void onRemoteStreamLost(String userId, double videoLost, double audioLost) {
        // The SDK passes video loss first, but the observer takes audio first, so the two
        // arguments are swapped here.
        if (mObserver != null) mObserver.onRemoteStreamLost(userId, audioLost * 100, videoLost * 100);
    }

    @Override
    public void onNetworkQuality(String userId, int txQuality, int rxQuality) {
        if (mObserver != null) mObserver.onNetworkQuality(userId, txQuality, rxQuality);
    }

    @Override
    public void onLocalStreamStats(Enums.BJYSessionType type, BJYRtcStats.PeerStats stats) {
        // Local stats must arrive as PublisherStats, or the cast throws. width, height and
        // downloadLossRate stay 0, and uploadLossRate copies the video loss.
        BJYRtcStats.PublisherStats sent = (BJYRtcStats.PublisherStats) stats;
        BJYRtcEventObserver.LocalStreamStats local = new BJYRtcEventObserver.LocalStreamStats();
        local.sessionType = toCommon(type);
        local.fpsSent = sent.videoFpsSent;
        local.videoBitrateSent = sent.videoBitrateSent;
        local.audioBitrateSent = sent.audioBitrateSent;
        local.videoPacketsLostRateSent = sent.videoPacketsLostRateSent * 100;
        local.audioPacketsLostRateSent = sent.audioPacketsLostRateSent * 100;
        local.uploadLossRate = local.videoPacketsLostRateSent;
        if (mObserver != null) mObserver.onLocalStreamStats(local);
    }

    @Override
    public void onRemoteStreamStats(String userId, Enums.BJYSessionType type, BJYRtcStats.PeerStats stats) {
        // Remote stats must be SubscriberStats. width and height are left at 0, and only the video
        // loss is scaled to percent.
        BJYRtcStats.SubscriberStats received = (BJYRtcStats.SubscriberStats) stats;
        BJYRtcEventObserver.RemoteStreamStats remote = new BJYRtcEventObserver.RemoteStreamStats();
        remote.uid = userId;
        remote.sessType = toCommon(type);
        remote.fps = received.videoFpsReceived;
        remote.receivedVideoBitrate = received.videoBitrateReceived;
        remote.receivedAudioBitrate = received.audioBitrateReceived;
        remote.receivedVideoLostRate = received.videoPacketsLostRateReceived * 100;
        if (mObserver != null) mObserver.onRemoteStreamStats(userId, remote);
    }

    @Override
    public void onVideoFreeze(String userId) {
        if (mObserver != null) mObserver.onRtcLag(userId);
    }

    @Override
    public void onPublishFreeze(String userId, boolean videoLoss) {
        // The engine type is fixed to BJY, and the SDK's videoLoss flag arrives in the observer as
        // isUpload.
        if (mObserver != null) mObserver.onPublishFreeze(BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BJY, userId, videoLoss);
    }
}
