/*
 * Maps the common engine interface onto Agora's RtcEngine. initEngine creates the engine with the
 * event handler below and turns on video. Every later call except dispose and getSdkVersion uses
 * mAgoraEngine without a null check, so they need initEngine to have succeeded first. Users join
 * as audience; publish and unpublish only switch the client role and report success at once.
 * Agora's integer uids are carried as decimal strings in the common interface, so each per-user
 * call parses them. Phone calls pause the local media, and a main-thread handler brings the camera
 * back later.
 */
package com.baijiayun.bjyrtcengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.Map;

/**
 * The engine over Agora's RtcEngine, in a live broadcasting channel: initEngine takes "appId" and
 * "token", joinRoom "uid" (a number) and "roomid". Agora chooses the capture size itself.
 */
public class AgoraAdapter extends BaseAdapter {
    private static final String TAG = "bjyrtc-AgoraAdapter";
    private static final int PROFILE_LIVE_BROADCASTING = 1;
    /**
     * Client roles passed to setClientRole: a broadcaster sends media, while the audience only
     * receives it.
     */
    private static final int ROLE_BROADCASTER = 1;
    private static final int ROLE_AUDIENCE = 2;
    /** Milliseconds after a call before the camera is taken again. */
    private static final int CAMERA_RETURN_DELAY = 1000;

    /**
     * Null until initEngine succeeds, and null again after dispose.
     */
    RtcEngine mAgoraEngine;
    /**
     * Kept from initEngine for the later joinChannel.
     */
    private String mToken;
    /**
     * Follows the last muteLocalCamera request; the engine itself is never asked.
     */
    private boolean mVideoAttached;
    /**
     * The microphone state saved when a call starts, so that it can be restored when the call
     * ends.
     */
    private boolean mMicBeforeCall;
    /**
     * Runs the delayed camera re-enable on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Turns each Agora event into a call on the common observer, with the integer uid turned into
     * a string; an event is dropped when no observer is set.
     */
    private final IRtcEngineEventHandler mEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Joining is reported with the success code 0.
            if (mRtcEventObserver != null) mRtcEventObserver.onJoinRoomResult(0);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            if (mRtcEventObserver != null) mRtcEventObserver.onUserJoined_Agora(String.valueOf(uid));
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            // The reason is Agora's own offline code, passed on unchanged.
            if (mRtcEventObserver != null) mRtcEventObserver.onUserOffline_Agora(String.valueOf(uid), reason);
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            // Only the uid is passed on; the frame size and the elapsed time are dropped.
            if (mRtcEventObserver != null) mRtcEventObserver.onFirstFrameAvailable(String.valueOf(uid), 0);
        }

        @Override
        public void onRequestToken() {
            // The adapter does not renew the token; it only tells the observer that the token has
            // expired.
            if (mRtcEventObserver != null) mRtcEventObserver.onTokenExpired_Agora();
        }

        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {
            BJYRtcEventObserver.LocalStreamStats local = new BJYRtcEventObserver.LocalStreamStats();
            // Agora's local stats are reported as the main camera session, with only the sent
            // frame rate filled in.
            local.sessionType = BJYRtcCommon.BJYSessionType.BJY_SESSION_CAMERA_MASTER;
            local.fpsSent = stats.sentFrameRate;
            if (mRtcEventObserver != null) mRtcEventObserver.onLocalStreamStats(local);
        }
    };

    public AgoraAdapter(Context context) {
        super(context);
    }

    private static int renderMode(BJYRtcEngine.BJYVideoCanvas canvas) {
        // The Fit mode maps to Agora render mode 2, and every other mode maps to 1.
        return canvas.getRenderMode() == BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFit ? 2 : 1;
    }

    @Override
    public boolean initEngine(Map<String, Object> options) {
        // Stored before the engine is created; a missing "token" leaves it null.
        mToken = (String) options.get("token");
        try {
            // If create throws, the assignment does not happen, the error is logged and initEngine
            // returns false.
            mAgoraEngine = RtcEngine.create(mContext, (String) options.get("appId"), mEventHandler);
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot init RtcEngine: " + e.getMessage());
            return false;
        }
        // The channel profile and video are set once here, before any channel is joined.
        mAgoraEngine.setChannelProfile(PROFILE_LIVE_BROADCASTING);
        mAgoraEngine.enableVideo();
        return true;
    }

    @Override
    public void setRtcEngineObserver(BJYRtcEventObserver observer) {
        mRtcEventObserver = observer;
    }

    @Override
    public int joinRoom(Map<String, Object> options) {
        // The uid must be a decimal integer string, because Integer.parseInt below throws
        // NumberFormatException otherwise; for example, "1234" joins as uid 1234.
        mLocalUserId = (String) options.get("uid");
        // Every user joins as audience; publish raises the role to broadcaster later.
        mAgoraEngine.setClientRole(ROLE_AUDIENCE);
        // roomid goes through String.valueOf, so a number or a string both work; the empty string
        // is the optional info argument, and Agora's result code is returned.
        return mAgoraEngine.joinChannel(mToken, String.valueOf(options.get("roomid")), "", Integer.parseInt(mLocalUserId));
    }

    @Override
    public void dispose() {
        // Base cleanup runs first, then the channel is left and the engine is destroyed; the null
        // check makes a second dispose skip the engine part.
        super.release();
        if (mAgoraEngine != null) {
            mAgoraEngine.leaveChannel();
            // destroy is a static call on Agora's engine, so the field is cleared to match.
            RtcEngine.destroy();
            mAgoraEngine = null;
        }
    }

    @Override
    public String getSdkVersion() {
        // A static call, so it works before initEngine.
        return RtcEngine.getSdkVersion();
    }

    @Override
    public boolean doTest() {
        return false;
    }

    @Override
    public boolean isH264VideoCodecSupported() {
        // Always reports H.264 support; no device check is made.
        return true;
    }

    @Override
    public BJYRtcEngine.BJYVideoCanvas createVideoCanvas(boolean isLocalView) {
        return new BJYRtcEngine.BJYVideoCanvas(mContext, isLocalView, BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_AGORA);
    }

    @Override
    public void startPreview(BJYRtcEngine.BJYVideoCanvas canvas) {
        // A uid of 0 in the VideoCanvas stands for the local user.
        mAgoraEngine.setupLocalVideo(new VideoCanvas(canvas.getCanvas(), renderMode(canvas), 0));
        mAgoraEngine.startPreview();
    }

    @Override
    public void stopPreview() {
        mAgoraEngine.stopPreview();
    }

    @Override
    public int switchCamera() {
        mAgoraEngine.switchCamera();
        // The flag flips and 0 is returned whatever the engine does.
        bFrontCamera = !bFrontCamera;
        return 0;
    }

    @Override
    public void setLocalVideoMirror(boolean mirror) {
        // true maps to Agora mirror mode 1, and false maps to 2.
        mAgoraEngine.setLocalVideoMirrorMode(mirror ? 1 : 2);
    }

    @Override
    public void publish(boolean audioAttached, boolean videoAttached) {
        mSelfPublished = true;
        // The role change comes first, then audio and video are muted to match the request; for
        // example, publish(true, false) sends sound only.
        mAgoraEngine.setClientRole(ROLE_BROADCASTER);
        muteLocalMic(!audioAttached);
        muteLocalCamera(!videoAttached);
        // Success is reported at once, without waiting for Agora to confirm the role change.
        if (mRtcEventObserver != null) mRtcEventObserver.onPublishResult(0, mLocalUserId);
    }

    @Override
    public void unpublish() {
        mSelfPublished = false;
        mAgoraEngine.setClientRole(ROLE_AUDIENCE);
        // As with publish, the result is reported at once.
        if (mRtcEventObserver != null) mRtcEventObserver.onUnpublishResult(0, mLocalUserId);
    }

    @Override
    public int muteLocalMic(boolean mute) {
        // isAudioAttached is shared with the base class; phoneStateChanged reads it to save the
        // state from before a call.
        isAudioAttached = !mute;
        mAgoraEngine.muteLocalAudioStream(mute);
        return 0;
    }

    @Override
    public int muteLocalCamera(boolean mute) {
        mVideoAttached = !mute;
        mAgoraEngine.muteLocalVideoStream(mute);
        return 0;
    }

    @Override
    public boolean isVideoAttached() {
        return mVideoAttached;
    }

    @Override
    public void changeVideoResolutionByLevel(int level) {
        LogUtil.w(TAG, "changeVideoResolutionByLevel is not supported");
    }

    @Override
    public void changeVideoResolutionByLevel(int width, int height) {
        LogUtil.w(TAG, "changeVideoResolutionByLevel is not supported");
    }

    @Override
    public int enableDualStreamMode(boolean enable) {
        // Returns Agora's result code unchanged.
        return mAgoraEngine.enableDualStreamMode(enable);
    }

    @Override
    public int enableSpeakerphone(boolean enable) {
        // Returns Agora's result code unchanged.
        return mAgoraEngine.setEnableSpeakerphone(enable);
    }

    @Override
    public void subscribe(String uid, boolean hasAudio, boolean hasVideo, int sessionType) {
        // Agora already receives each broadcaster in the channel, so subscribing only unmutes or
        // mutes that user's streams; the observer hears success with a null error at once.
        mAgoraEngine.muteRemoteAudioStream(Integer.parseInt(uid), !hasAudio);
        mAgoraEngine.muteRemoteVideoStream(Integer.parseInt(uid), !hasVideo);
        if (mRtcEventObserver != null) mRtcEventObserver.onSubscribeResult(sessionType, uid, null);
    }

    @Override
    public void unsubscribe(String uid, int sessionType) {
        // Unsubscribing mutes both streams, and the user stays in the channel.
        mAgoraEngine.muteRemoteAudioStream(Integer.parseInt(uid), true);
        mAgoraEngine.muteRemoteVideoStream(Integer.parseInt(uid), true);
        if (mRtcEventObserver != null) mRtcEventObserver.onUnsubscribeResult(sessionType, uid);
    }

    @Override
    public void play(String uid, BJYRtcEngine.BJYVideoCanvas canvas, int sessionType) {
        // The session type is only stored on the canvas; the Agora view is chosen by uid alone.
        canvas.setSessionType(sessionType);
        mAgoraEngine.setupRemoteVideo(new VideoCanvas(canvas.getCanvas(), renderMode(canvas), Integer.parseInt(uid)));
    }

    @Override
    public void unmuteRemoteVideo(String uid, BJYRtcEngine.BJYVideoCanvas canvas, int sessionType) {
        // The video is unmuted before the view is set up again, so frames flow to the new canvas.
        mAgoraEngine.muteRemoteVideoStream(Integer.parseInt(uid), false);
        play(uid, canvas, sessionType);
    }

    @Override
    public void muteRemoteAudio(String uid, boolean mute, int sessionType) {
        mAgoraEngine.muteRemoteAudioStream(Integer.parseInt(uid), mute);
    }

    @Override
    public void muteRemoteVideo(String uid, boolean mute, int sessionType) {
        mAgoraEngine.muteRemoteVideoStream(Integer.parseInt(uid), mute);
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        mAgoraEngine.muteAllRemoteAudioStreams(mute);
    }

    @Override
    public void muteAllRemoteVideo(boolean mute) {
        mAgoraEngine.muteAllRemoteVideoStreams(mute);
    }

    @Override
    public int setRemoteVideoStreamType(String uid, int sessionType, BJYRtcCommon.DualStreamType streamType) {
        // The high stream maps to type 0, and any other value maps to 1.
        mAgoraEngine.setRemoteVideoStreamType(Integer.parseInt(uid), streamType == BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH ? 0 : 1);
        return 0;
    }

    @Override
    public int setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType streamType) {
        mAgoraEngine.setRemoteDefaultVideoStreamType(streamType == BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH ? 0 : 1);
        return 0;
    }

    @Override
    public boolean getRemoteStreamStatus(String uid, int sessionType) {
        // Always false, because stream state is not tracked for Agora.
        return false;
    }

    @Override
    public void saveScreenshot(String uid, int sessionType) {
        LogUtil.w(TAG, "saveScreenshot is not supported");
    }

    /** Agora watches the streams' quality itself. */
    @Override
    public void setRtcLagConfigs(int frame, int loss, int frameDomain, int lossDomain) {
    }

    /**
     * During a call the microphone, the remote sound and the camera are off; afterwards the sound
     * is as before, and the camera comes back a moment later, once the phone app has let it go.
     */
    @Override
    public void phoneStateChanged(boolean isIncoming) {
        if (isIncoming) {
            // The mic state is saved only when a call starts. If a call ends without a start,
            // mMicBeforeCall is still false and the mic stays muted.
            mMicBeforeCall = isAudioAttached;
            // Turning local video off frees the camera for the phone app.
            mAgoraEngine.enableLocalVideo(false);
        } else {
            // LocalVideoEnabler runs on the main thread CAMERA_RETURN_DELAY ms after the call
            // ends.
            mHandler.postDelayed(new LocalVideoEnabler(this), CAMERA_RETURN_DELAY);
        }
        // Trace: at the start of a call, mute is true; at the end, mute is false if the mic was on
        // before the call and true if it was off.
        muteLocalMic(isIncoming || !mMicBeforeCall);
        mAgoraEngine.muteAllRemoteAudioStreams(isIncoming);
        stopOrRestartAvStream(isIncoming, null);
    }

    @Override
    public String getMediaServers() {
        // Media servers are not exposed for Agora: the list is null, and a switch always fails.
        return null;
    }

    @Override
    public boolean switchMediaServer(String serverUrl) {
        return false;
    }
}
