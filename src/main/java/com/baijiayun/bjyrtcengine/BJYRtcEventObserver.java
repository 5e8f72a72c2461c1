package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * The events of the engine, whichever vendor engine runs it. They come on the engine's threads.
 * A session type is given as its number (see BJYRtcCommon.BJYSessionType); the events named for
 * one vendor engine come from that engine only.
 */
public abstract class BJYRtcEventObserver {

    /** The local stream over the last report period; loss rates in percent. */
    public static class LocalStreamStats {
        /**
         * An enum here, while the event methods carry the session type as a number.
         */
        public BJYRtcCommon.BJYSessionType sessionType;
        public int width;
        public int height;
        public int fpsSent;
        public int videoBitrateSent;
        public int audioBitrateSent;
        public double videoPacketsLostRateSent;
        public double audioPacketsLostRateSent;
        /**
         * From the WebRTC engine this equals videoPacketsLostRateSent.
         */
        public double uploadLossRate;
        public double downloadLossRate;
    }

    /** A remote user's stream over the last report period; loss rate in percent. */
    public static class RemoteStreamStats {
        public String uid;
        public BJYRtcCommon.BJYSessionType sessType;
        public int width;
        public int height;
        public int fps;
        public int receivedVideoBitrate;
        public int receivedAudioBitrate;
        public double receivedVideoLostRate;
    }

    /** The WebRTC engine is ready to preview and publish. */
    public void onEngineReady() {
    }

    /** 0, or the engine's negative error code. */
    public abstract void onJoinRoomResult(int code);

    /**
     * The error is the shared BJYRtcErrors.DYNAMIC_ERROR. Read it before the next error is
     * reported, which overwrites it.
     */
    public abstract void onOccurError(BJYRtcErrors error);

    /**
     * From the WebRTC engine the reason is 0, with a message naming the session.
     */
    public abstract void onDisconnected(int reason, String errMsg);

    public abstract void onAbnormalDisconnect(String errMsg, String uid);

    public abstract void onKickout(String description);

    public abstract void onGetServersResult(Map<String, JSONArray> servers);

    public abstract void onPhoneStatus(boolean isInCall);

    /** Levels of 0 to 255 by user id; "0" is the local user. */
    public abstract void onAudioVolumeIndication(HashMap<String, String> speakerVolumesWithUid);

    public abstract void onNetworkQuality(String uid, int upQuality, int downQuality);

    /**
     * Percent, video first.
     */
    @Deprecated
    public abstract void onStreamLost(double videoLossRate, double audioLossRate);

    /**
     * Percent, with audio before video, the reverse of onStreamLost.
     */
    @Deprecated
    public abstract void onRemoteStreamLost(String uid, double audioLossRate, double videoLossRate);

    public abstract void onLocalStreamStats(LocalStreamStats stats);

    public abstract void onRemoteStreamStats(String uid, RemoteStreamStats stats);

    public abstract void onPublishResult(int sessionType, String uid);

    public abstract void onPublishServerReceived(String server);

    public abstract void onPublishFailed(int errorCode, String errorMsg, String serverAddress);

    /** The stream published from here lags: isUpload for sending, else for receiving. */
    public abstract void onPublishFreeze(BJYRtcCommon.BJYEngineType engineType, String uid, boolean isUpload);

    public abstract void onUnpublishResult(int sessionType, String uid);

    /**
     * The WebRTC engine passes a null reason.
     */
    public abstract void onSubscribeResult(int sessionType, String uid, String reason);

    public abstract void onSubscribeFailed(String uid, int errorCode, String errorMsg, String serverAddress);

    public abstract void onUnsubscribeResult(int sessionType, String uid);

    /** A remote user's stream lags. */
    public abstract void onRtcLag(String uid);

    public abstract void onFirstFrameAvailable(String uid, int sessionType);

    public abstract void onFrameResolutionChanged(int width, int height, int rotation, int sessionType, String uid);

    /** quality: the resolution level of the frame size (see Tools.Utility). */
    public abstract void onVideoResolution(int quality, String uid);

    /**
     * From the WebRTC engine, the stream is already stored when this fires.
     */
    public abstract void onRemoteVideoAvailable(String uid, int sessionType);

    public abstract void onRemoteAudioAvailable(String uid, int sessionType);

    public abstract void onScreenshotReady(String uid, String path);

    public abstract void onStreamInfo(HashMap<String, String> info);

    public abstract void onUserOffline_Agora(String uid, int reason);

    public abstract void onUserJoined_Agora(String uid);

    public abstract void onTokenExpired_Agora();

    public abstract void onVideoPreviewStateChanged_BJY(BJYRtcCommon.BJYStateCode state, Object arg);
}
