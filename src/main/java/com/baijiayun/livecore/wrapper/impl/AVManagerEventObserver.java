/*
 * Receives callbacks from the RTC engine and routes each one to the manager's recorder, player,
 * listener or room error channel. A stream key of "0" (volume, network quality), or a key equal to
 * the current user id (publish and unpublish results), means the local published stream and goes
 * to LPRTCRecorderImpl. Other keys go to LPRTCPlayerImpl. For publish, subscribe, first-frame and
 * availability events, LPAVManagerImpl.onStreamEvent is called first with the same key and type.
 * Publish, subscribe, first-frame, availability, video resolution and error callbacks are posted
 * to the main looper before handling. Volume, stats, network quality and failure callbacks run on
 * the engine's calling thread.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPVideoScreenshot;
import com.baijiayun.livecore.utils.LPLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

class AVManagerEventObserver extends BJYRtcEventObserver {
    /**
     * Back-reference read on every callback; recorder and player are cast straight to
     * LPRTCRecorderImpl and LPRTCPlayerImpl, so this observer assumes the RTC implementations are
     * installed.
     */
    final LPAVManagerImpl manager;

    AVManagerEventObserver(LPAVManagerImpl manager) {
        this.manager = manager;
    }

    /**
     * Wall-clock ms of the previous disconnect, whether reported or not; starting at 0 makes the
     * first disconnect always exceed the 2000 ms gap.
     */
    private long lastDisconnectTime = 0;

    @Override
    public void onAudioVolumeIndication(HashMap<String, String> speakerVolumesWithUid) {
        for (String streamUrl : speakerVolumesWithUid.keySet()) {
            // Volumes arrive as decimal strings; Integer.parseInt throws NumberFormatException on
            // anything else, which would abandon the remaining entries.
            int voice = Integer.parseInt(speakerVolumesWithUid.get(streamUrl));
            LPConstants.VolumeLevel volumeLevel;
            // Buckets are 0 or below NONE, 1 to 85 LOW, 86 to 160 MIDDLE and above 160 HIGH; for
            // example "120" gives MIDDLE.
            if (voice <= 0) {
                volumeLevel = LPConstants.VolumeLevel.NONE;
            } else if (voice <= 85) {
                volumeLevel = LPConstants.VolumeLevel.LOW;
            } else if (voice <= 160) {
                volumeLevel = LPConstants.VolumeLevel.MIDDLE;
            } else {
                volumeLevel = LPConstants.VolumeLevel.HIGH;
            }
            // Key "0" is the local published stream; its level is set only when both the recorder
            // and its volume parameter exist.
            if (streamUrl.equals("0")) {
                // recorder
                if (manager.recorder != null && ((LPRTCRecorderImpl) manager.recorder).getVolumeParameter() != null) {
                    ((LPRTCRecorderImpl) manager.recorder).getVolumeParameter().setParameter(volumeLevel);
                }
            } else {
                // Any other key names a played stream and is passed to the player unchanged.
                if (manager.player != null) {
                    ((LPRTCPlayerImpl) manager.player).onVolumeLevel(streamUrl, volumeLevel);
                }
            }
        }
    }

    @Override
    public void onDisconnected(int reason, String errMsg) {
        // Connect failures are reported for every subscribed user on each disconnect, regardless
        // of the throttling below.
        if (manager.avListener != null) {
            for (String userId : manager.getSubscribedUserIds()) {
                manager.avListener.onAVConnectFailed(userId);
            }
        }

        long now = System.currentTimeMillis();
        // 2 秒内的重复断开只报告一次
        if (now - lastDisconnectTime > 2000) {
            // The room error is raised on the main thread through a Handler bound to the main
            // Looper.
            new Handler(Looper.getMainLooper()).post(() -> handleDisconnected(errMsg));
        }
        // Because this is updated even when the report is skipped, disconnects at 0 s, 1.5 s and 3
        // s give only one report, since each gap is under 2000 ms.
        lastDisconnectTime = now;
    }

    /**
     * Raises room error -35 only while the manager is not released, but logs the message in both
     * cases.
     */
    private void handleDisconnected(String errMsg) {
        if (!manager.isReleased) {
            manager.sdkContext.getRoomErrorListener().onError(new LPError(-35, "音视频服务器连接已断开"));
        }
        LPLogger.e("******LPAVManagerImpl", "onDisconnected " + errMsg);
        AliYunLogHelper.getInstance().addErrorLog("onDisconnected " + errMsg);
    }

    /**
     * Server list results are ignored.
     */
    @Override
    public void onGetServersResult(Map<String, JSONArray> result) {
    }

    /**
     * Forwards the join result straight to the RTC recorder on the engine's thread.
     */
    @Override
    public void onJoinRoomResult(int code) {
        ((LPRTCRecorderImpl) manager.recorder).onJoinRoomResult(code);

    }

    @Override
    @Deprecated
    public void onStreamLost(double videoLossRate, double audioLossRate) {

    }

    @Override
    public void onLocalStreamStats(LocalStreamStats stats) {
        // Only the camera-master session feeds the recorder's uplink stats; every session goes to
        // the stats collector when one exists.
        if (stats.sessionType == BJYRtcCommon.BJYSessionType.BJY_SESSION_CAMERA_MASTER) {
            if (manager.recorder != null) {
                ((LPRTCRecorderImpl) manager.recorder).getUpLinkStatsParameter().setParameter(stats);
            }
        }
        if (manager.streamStatsCollector != null) {
            manager.streamStatsCollector.putLocalStreamState(stats);
        }
    }

    @Override
    public void onNetworkQuality(String streamUrl, int upQuality, int downQuality) {
        LPConstants.MediaNetworkQuality mediaNetworkQuality_up;
        LPConstants.MediaNetworkQuality mediaNetworkQuality_down;
        // Levels map as 5 or more TERRIBLE, 4 BAD, 3 GOOD and anything lower EXCELLENT; for
        // example up 4, down 1 gives BAD up and EXCELLENT down.
        if (upQuality >= 5) {
            mediaNetworkQuality_up = LPConstants.MediaNetworkQuality.TERRIBLE;
        } else if (upQuality >= 4) {
            mediaNetworkQuality_up = LPConstants.MediaNetworkQuality.BAD;
        } else if (upQuality >= 3) {
            mediaNetworkQuality_up = LPConstants.MediaNetworkQuality.GOOD;
        } else {
            mediaNetworkQuality_up = LPConstants.MediaNetworkQuality.EXCELLENT;
        }
        if (downQuality >= 5) {
            mediaNetworkQuality_down = LPConstants.MediaNetworkQuality.TERRIBLE;
        } else if (downQuality >= 4) {
            mediaNetworkQuality_down = LPConstants.MediaNetworkQuality.BAD;
        } else if (downQuality >= 3) {
            mediaNetworkQuality_down = LPConstants.MediaNetworkQuality.GOOD;
        } else {
            mediaNetworkQuality_down = LPConstants.MediaNetworkQuality.EXCELLENT;
        }
        // "0" is the local user, whose stream is sent up; any other is a played user's, received.
        if (streamUrl.equals("0")) {
            // The local stream uses only the uplink value and played streams use only the downlink
            // value; the other one is discarded.
            if (manager.recorder != null) {
                ((LPRTCRecorderImpl) manager.recorder).getNetworkQualityParameter().setParameter(mediaNetworkQuality_up);
            }
        } else if (manager.player != null) {
            ((LPRTCPlayerImpl) manager.player).onNetworkQuality(streamUrl, mediaNetworkQuality_down);
        }
    }

    @Override
    public void onOccurError(BJYRtcErrors error) {
        // Handling is posted to the main looper, where null errors and errors arriving after
        // release are dropped.
        new Handler(Looper.getMainLooper()).post(() -> handleOccurError(error));
    }

    private void handleOccurError(BJYRtcErrors error) {
        if (error == null) {
            return;
        }
        if (manager.isReleased) {
            return;
        }
        LPLogger.e("******LPAVManagerImpl", "onOccurError " + error.getErrCode() + ", msg:" + error.getErrDescription());
        AliYunLogHelper.getInstance().addErrorLog("onOccurError " + error.getErrCode() + ", msg:" + error.getErrDescription());
        // Engine code 11003 becomes room error -50 and 20006 becomes -51; 20004 goes to the
        // recorder if present; any other code is only logged.
        switch (error.getErrCode()) {
            case 11003:
                manager.sdkContext.getRoomErrorListener().onError(new LPError(-50, "无摄像头权限"));
                break;
            case 20006:
                manager.sdkContext.getRoomErrorListener().onError(new LPError(-51, "超过当前设备支持最大渲染路数"));
                break;
            case 20004:
                if (manager.recorder != null) {
                    ((LPRTCRecorderImpl) manager.recorder).onOccurError(error);
                }
                break;
        }


    }

    /**
     * Abnormal disconnects, kick-outs and phone call state changes are ignored here.
     */
    @Override
    public void onAbnormalDisconnect(String errMsg, String streamUrl) {

    }

    @Override
    public void onKickout(String description) {
    }

    @Override
    public void onPhoneStatus(boolean isInCall) {
    }

    @Override
    public void onPublishResult(int sessionType, final String streamUrl) {
        new Handler(Looper.getMainLooper()).post(() -> handlePublishResult(streamUrl, sessionType));

    }

    @Override
    public void onPublishServerReceived(String streamUrl) {
        if (manager.recorder != null) {
            ((LPRTCRecorderImpl) manager.recorder).onPublishServerReceived(streamUrl);
        }
    }

    @Override
    public void onUnpublishResult(int sessionType, final String streamUrl) {
        new Handler(Looper.getMainLooper()).post(() -> handleUnpublishResult(streamUrl, sessionType));

    }

    /**
     * Returns early without sdkContext; a stream key equal to the current user's id is treated as
     * the local stream and sent to the recorder.
     */
    private void handleUnpublishResult(String streamUrl, int sessionType) {
        if (manager.sdkContext == null) {
            return;
        }
        if (manager.sdkContext.getCurrentUser().getUserId().equals(streamUrl)) { //推流
            if (manager.recorder != null) {
                ((LPRTCRecorderImpl) manager.recorder).onUnpublishResult(sessionType, streamUrl);
            }
        } else { //拉流
            if (manager.player != null) {
                LPRTCPlayerImpl player = (LPRTCPlayerImpl) manager.player;
                // LPAVManagerImpl.onStreamEvent runs before the player's handler, the same order
                // used by the subscribe, first-frame and availability handlers.
                LPAVManagerImpl.onStreamEvent(streamUrl, sessionType);
                player.onUnpublishResult(sessionType, streamUrl);
            }
        }
    }

    /**
     * Mirrors handleUnpublishResult, with the same sdkContext guard and the same
     * local-versus-remote split by user id.
     */
    private void handlePublishResult(String streamUrl, int sessionType) {
        if (manager.sdkContext == null) {
            return;
        }
        if (manager.sdkContext.getCurrentUser().getUserId().equals(streamUrl)) { //推流
            if (manager.recorder != null) {
                ((LPRTCRecorderImpl) manager.recorder).onPublishResult(sessionType, streamUrl);
            }
        } else { //拉流
            if (manager.player != null) {
                LPRTCPlayerImpl player = (LPRTCPlayerImpl) manager.player;
                LPAVManagerImpl.onStreamEvent(streamUrl, sessionType);
                player.onPublishResult(sessionType, streamUrl);
            }
        }
    }

    @Override
    public void onPublishFreeze(BJYRtcCommon.BJYEngineType bjyEngineType, String userID, boolean success) {
        // Reports a lag of level 1 for the current user on every freeze, whatever the success flag
        // says.
        LPLogger.d("onPublishFreeze");
        if (manager.avListener != null) {
            manager.avListener.onPlayLag(manager.sdkContext.getCurrentUser().userId, 1);
        }
    }

    @Override
    public void onPublishFailed(int errorCode, String errorMsg, String serverAddress) {
        if (manager.avListener != null) {
            // An errorCode of -1 is reported as a connection failure for the current user; any
            // other code is reported as a publish failure.
            if (errorCode == -1) {
                manager.avListener.onAVConnectFailed(manager.sdkContext.getCurrentUser().userId);
            } else {
                manager.avListener.onAVPublishFailed(manager.sdkContext.getCurrentUser().userId);
            }
        }
        LPLogger.e("******LPAVManagerImpl", "onPublishFailed errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", serverAddress=" + serverAddress);
        AliYunLogHelper.getInstance().addErrorLog("onPublishFailed errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", serverAddress=" + serverAddress);
    }

    @Override
    public void onSubscribeFailed(String streamUrl, int errorCode, String errorMsg, String serverAddress) {
        if (manager.avListener != null) {
            // Same split as onPublishFailed, but keyed by the stream URL of the failed
            // subscription.
            if (errorCode == -1) {
                manager.avListener.onAVConnectFailed(streamUrl);
            } else {
                manager.avListener.onAVPlayFailed(streamUrl);
            }
        }
        LPLogger.e("******LPAVManagerImpl", "onSubscribeFailed errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", serverAddress=" + serverAddress);
        AliYunLogHelper.getInstance().addErrorLog("onSubscribeFailed errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", serverAddress=" + serverAddress);
    }

    @Override
    public void onUnsubscribeResult(int sessionType, String streamUrl) {
        new Handler(Looper.getMainLooper()).post(() -> handleUnsubscribeResult(streamUrl, sessionType));

    }

    /**
     * Unlike the publish handlers, this has no sdkContext check and always treats the key as a
     * played stream.
     */
    private void handleUnsubscribeResult(String streamUrl, int sessionType) {
        if (manager.player != null) {
            LPRTCPlayerImpl player = (LPRTCPlayerImpl) manager.player;
            LPAVManagerImpl.onStreamEvent(streamUrl, sessionType);
            player.onUnsubscribeResult(streamUrl, sessionType);
        }
    }

    @Override
    public void onSubscribeResult(int sessionType, final String streamUrl, String reason) {
        new Handler(Looper.getMainLooper()).post(() -> handleSubscribeResult(streamUrl, sessionType, reason));

    }

    private void handleSubscribeResult(String streamUrl, int sessionType, String reason) {
        if (manager.player != null) {
            LPRTCPlayerImpl player = (LPRTCPlayerImpl) manager.player;
            LPAVManagerImpl.onStreamEvent(streamUrl, sessionType);
            player.onSubscribeResult(streamUrl, sessionType, reason);
        }
    }

    @Override
    public void onRtcLag(String streamUrl) {
        // Lag on a played stream is forwarded with level 1, the same level onPublishFreeze uses.
        LPLogger.d("onRtcLag" + streamUrl);
        if (manager.avListener != null) {
            manager.avListener.onPlayLag(streamUrl, 1);
        }
    }

    @Override
    public void onFirstFrameAvailable(final String streamUrl, final int type) {
        new Handler(Looper.getMainLooper()).post(() -> handleFirstFrameAvailable(streamUrl, type));
    }

    private void handleFirstFrameAvailable(String streamUrl, int type) {
        if (manager.player != null) {
            LPRTCPlayerImpl player = (LPRTCPlayerImpl) manager.player;
            LPAVManagerImpl.onStreamEvent(streamUrl, type);
            player.onFirstFrameAvailable(streamUrl, type);
        }
    }

    @Override
    public void onFrameResolutionChanged(int resolutionWidth, int resolutionHeight, int rotation, int type, String streamUrl) {
        // Runs on the calling thread, unlike the posted handlers; the rotation value is not passed
        // on.
        if (manager.player != null) {
            ((LPRTCPlayerImpl) manager.player).onFrameResolutionChanged(streamUrl, type, resolutionWidth, resolutionHeight);
        }
    }

    @Override
    public void onVideoResolution(int quality, final String streamUrl) {
        new Handler(Looper.getMainLooper()).post(() -> handleVideoResolution(streamUrl, quality));

    }

    private void handleVideoResolution(String streamUrl, int quality) {
        if (manager.player != null) {
            ((LPRTCPlayerImpl) manager.player).onVideoResolution(streamUrl, quality);
        }
    }

    @Override
    public void onRemoteStreamStats(String uidKey, RemoteStreamStats remoteStreamStats) {
        // As with local stats, only the camera-master session reaches the player, while all
        // sessions reach the collector.
        if (remoteStreamStats.sessType == BJYRtcCommon.BJYSessionType.BJY_SESSION_CAMERA_MASTER) {
            if (manager.player != null) {
                ((LPRTCPlayerImpl) manager.player).onRemoteStreamStats(remoteStreamStats);
            }
        }
        if (manager.streamStatsCollector != null) {
            manager.streamStatsCollector.putRemoteStreamState(remoteStreamStats);
        }
    }

    @Override
    @Deprecated
    public void onRemoteStreamLost(String uidKey, double audioLossRate, double videoLossRate) {
    }

    @Override
    public void onRemoteVideoAvailable(final String streamUrl, final int type) {
        new Handler(Looper.getMainLooper()).post(() -> handleRemoteVideoAvailable(streamUrl, type));

    }

    private void handleRemoteVideoAvailable(String streamUrl, int type) {
        if (manager.player != null) {
            LPRTCPlayerImpl player = (LPRTCPlayerImpl) manager.player;
            LPAVManagerImpl.onStreamEvent(streamUrl, type);
            player.onRemoteVideoAvailable(streamUrl, type);
        }
    }

    private void handleRemoteAudioAvailable(String streamUrl, int type) {
        if (manager.player != null) {
            LPRTCPlayerImpl player = (LPRTCPlayerImpl) manager.player;
            LPAVManagerImpl.onStreamEvent(streamUrl, type);
            player.onRemoteAudioAvailable(streamUrl, type);
        }
    }

    @Override
    public void onRemoteAudioAvailable(final String streamUrl, final int type) {
        new Handler(Looper.getMainLooper()).post(() -> handleRemoteAudioAvailable(streamUrl, type));

    }

    @Override
    public void onScreenshotReady(String userId, String path) {
        LPLogger.d("LPAVManagerImpl", "onScreenshotReady: userId=" + userId + "......pic path=" + path);
        // The model is emitted through the recorder's screenshot parameter for any user id;
        // without a recorder it is dropped.
        LPVideoScreenshot model = new LPVideoScreenshot();
        model.setUserId(userId);
        model.setPath(path);
        if (manager.recorder != null) {
            ((LPRTCRecorderImpl) manager.recorder).getScreenshotParameter().setParameter(model);
        }
    }

    /**
     * Stream info goes to the RTC recorder, not to the player.
     */
    @Override
    public void onStreamInfo(final HashMap<String, String> map) {
        ((LPRTCRecorderImpl) manager.recorder).onStreamInfo(map);
    }

    /**
     * The Agora callbacks and video preview state changes are ignored.
     */
    @Override
    public void onUserOffline_Agora(String uid, int reason) {

    }

    @Override
    public void onUserJoined_Agora(String uid) {

    }

    @Override
    public void onTokenExpired_Agora() {

    }

    //video preview
    @Override
    public void onVideoPreviewStateChanged_BJY(BJYRtcCommon.BJYStateCode state, Object arg) {

    }
}
