/*
 * Maps the common engine interface onto the SDK's own WebRTC stack. Before joinRoom,
 * mSFUSessionGroup is empty, so every session lookup by type returns null and the calls that need
 * a session do nothing or fail. After joinRoom, publishing always goes through the session for
 * type 0. Remote streams are looked up in the event handler that matches the session's token name.
 * Canvases that play them are remembered for screenshots. Local mute flags are kept here and sent
 * to the other users whenever they change while publishing.
 */
package com.baijiayun.bjyrtcengine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.EventHandler.BJYRtcSDKEventHandler;
import com.baijiayun.bjyrtcengine.Task.TaskQueue;
import com.baijiayun.bjyrtcengine.Tools.Utility;
import com.baijiayun.bjyrtcsdk.BJYVideoEncConfig;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.JRPCRouter;
import com.baijiayun.bjyrtcsdk.LivePlayer;
import com.baijiayun.bjyrtcsdk.SFUSession;
import com.baijiayun.bjyrtcsdk.SFUSessionOptions;
import com.baijiayun.bjyrtcsdk.Stream.RemoteStream;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.bjyrtcsdk.VideoBaseProps;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.VideoTrack;

/**
 * The engine over this SDK's own WebRTC client: a LivePlayer for the camera and the microphone,
 * and a JRPCRouter whose sessions, one for each token name, publish and subscribe through the
 * signalling server. joinRoom takes "uid", "roomid" and "webrtc_info" with the signalling server's
 * "url", the session tokens ("token", "screen_token"), the "user_number" and the "webrtc_ext"
 * settings. The preview, publish and unpublish run one after another through mTaskQueue.
 */
public class BJYRtcAdapter extends BaseAdapter {
    private static final String TAG = "bjyrtc-BJYRtcAdapter";
    /**
     * The report period handed to the session options.
     */
    private static final int REPORT_PERIOD = 2000;
    /**
     * The connection timeout handed to the router's session setup.
     */
    private static final int CONNECTION_TIMEOUT = 5000;

    LivePlayer mLivePlayer;
    JRPCRouter mRouter;
    /**
     * Replaced by the router's own map in joinRoom; while it is empty, every session lookup
     * returns null.
     */
    HashMap<String, SFUSession> mSFUSessionGroup = new HashMap<>();
    /**
     * Maps each canvas to the uid it plays; play fills it, saveScreenshot searches it, and leaving
     * the room clears it.
     */
    final Map<BJYRtcEngine.BJYVideoCanvas, String> mCanvasMap = new ConcurrentHashMap<>();
    final TaskQueue mTaskQueue = new TaskQueue();
    /**
     * The full joinRoom options; switchMediaServer refuses to run while this is null.
     */
    Map<String, Object> mRoomInfo;
    Handler mScreenshotThreadHandler;
    /**
     * Set just before each capture starts.
     */
    String mScreenshotFileName;
    /**
     * One handler per token name, made in the constructor and kept for the adapter's whole life;
     * remote streams are looked up through them.
     */
    private final Map<String, BJYRtcSDKEventHandler> mEventHandlers = new HashMap<>();
    private BJYRtcEngine.BJYVideoCanvas mPreviewCanvas;
    private boolean mVideoAttached;
    private boolean mEnableLogReport;
    private boolean mMicBeforeCall;
    /**
     * Set by switchMediaServer and given to the session options at the next joinRoom.
     */
    private String mMediaServer;

    public BJYRtcAdapter(Context context) {
        super(context);
        // The handlers exist before any observer or router, so setRtcEngineObserver and joinRoom
        // can wire them in either order.
        for (String name : Enums.BJYTokenNameGroup) {
            mEventHandlers.put(name, new BJYRtcSDKEventHandler(name));
        }
    }

    @Override
    public boolean initEngine(Map<String, Object> options) {
        mVideoEncConfig = new BJYVideoEncConfig();
        // The codec is chosen once, here: H.264 if any encoder handles video/avc, else VP8. The
        // same encoder config object is later changed by changeVideoResolutionByLevel.
        mLivePlayer = new LivePlayer(mContext, true, mVideoEncConfig,
                isH264VideoCodecSupported() ? LivePlayer.CodecSupported.H264 : LivePlayer.CodecSupported.VP8, new AdapterLivePlayerObserver(this));
        // A looper thread used only for screenshots; dispose quits it.
        HandlerThread screenshotThread = new HandlerThread("bjyrtc-screenshot");
        screenshotThread.start();
        mScreenshotThreadHandler = new Handler(screenshotThread.getLooper());
        return true;
    }

    @Override
    public void setRtcEngineObserver(BJYRtcEventObserver observer) {
        mRtcEventObserver = observer;
        for (BJYRtcSDKEventHandler handler : mEventHandlers.values()) {
            handler.setEngineObserver(observer);
        }
    }

    /**
     * An unknown name gives null.
     */
    BJYRtcSDKEventHandler getEventHandler(String name) {
        return mEventHandlers.get(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int joinRoom(Map<String, Object> options) {
        Map<String, Object> info = (Map<String, Object>) options.get("webrtc_info");
        // Without a signalling URL nothing is set up and -1 is returned, so any earlier room state
        // stays as it was.
        if (info == null || info.get("url") == null) {
            LogUtil.e(TAG, "No signalling server in webrtc_info, cannot join the room");
            return -1;
        }
        mRoomInfo = options;
        mLocalUserId = (String) options.get("uid");
        if (info.get("webrtc_ext") != null) {
            // Parsed before the session options below are built, because they read
            // mKeyframeInterval.
            parseWebrtcExt((Map<String, Object>) info.get("webrtc_ext"));
        }
        // user_number goes through String.valueOf, so a missing value becomes the text "null".
        SFUSessionOptions sessionOptions = new SFUSessionOptions((String) info.get("url"), String.valueOf(info.get("user_number")), REPORT_PERIOD);
        sessionOptions.setKeyframeInterval(mKeyframeInterval);
        sessionOptions.setMediaServer(mMediaServer);
        mRouter = new JRPCRouter(String.valueOf(info.get("token")), mLocalUserId);
        // Each handler is registered under its token name before the session group is set up.
        for (Map.Entry<String, BJYRtcSDKEventHandler> handler : mEventHandlers.entrySet()) {
            mRouter.setEventHandler(handler.getValue(), handler.getKey());
        }
        mRouter.initSessionGroup(info, sessionOptions, CONNECTION_TIMEOUT, mLivePlayer, String.valueOf(options.get("roomid")));
        // From here on, session lookups by type find the router's sessions.
        mSFUSessionGroup = mRouter.getSFUSessionGroup();
        // Applies to the new sessions a log-report choice made before joining.
        enableLogReport(mEnableLogReport);
        return 0;
    }

    /** Quits the sessions and drops the steps still queued; the published state is kept. */
    void leaveRoom() {
        // Queued steps are dropped, so none of them runs against the router that is closing.
        mTaskQueue.clear();
        mCanvasMap.clear();
        if (mRouter != null) {
            for (SFUSession session : mSFUSessionGroup.values()) {
                // Each session is told to quit before the router is disposed.
                session.sendQuitMessage();
            }
            mRouter.dispose();
            mRouter = null;
        }
    }

    /**
     * Disposes each session object without sending a quit message, unlike leaveRoom.
     */
    void closeSessions() {
        for (SFUSession session : mSFUSessionGroup.values()) {
            session.dispose();
        }
    }

    private SFUSession session(int sessionType) {
        // Maps the integer type to the token name that keys the group; an unknown type, or no
        // joined room, gives null.
        return mSFUSessionGroup.get(Enums.SessionIntegerTypeToString(sessionType));
    }

    @Override
    public void dispose() {
        // The order is base cleanup, leaving the room, freeing the player, then stopping the
        // screenshot thread; quitSafely still lets screenshot work that is already due finish.
        super.release();
        leaveRoom();
        if (mLivePlayer != null) {
            mLivePlayer.dispose();
            mLivePlayer = null;
        }
        if (mScreenshotThreadHandler != null) {
            mScreenshotThreadHandler.getLooper().quitSafely();
        }
    }

    @Override
    public void enableLogReport(boolean enable) {
        // Stored so that joinRoom can apply it to sessions made later.
        mEnableLogReport = enable;
        for (SFUSession session : mSFUSessionGroup.values()) {
            session.enableLogReport(enable);
        }
    }

    @Override
    public String getSdkVersion() {
        return "BJYRtcSDK-WebRTC";
    }

    @Override
    public boolean doTest() {
        return false;
    }

    /** Whether the device has a hardware H.264 encoder, which the publisher then prefers. */
    @Override
    public boolean isH264VideoCodecSupported() {
        // Only regular codecs are listed; any encoder that declares video/avc, the MIME type of
        // H.264, ends the search with true.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase("video/avc")) return true;
            }
        }
        return false;
    }

    @Override
    public BJYRtcEngine.BJYVideoCanvas createVideoCanvas(boolean isLocalView) {
        return new BJYRtcEngine.BJYVideoCanvas(mContext, isLocalView, BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BJY);
    }

    @Override
    public void startPreview(BJYRtcEngine.BJYVideoCanvas canvas) {
        // Kept at once for stopPreview, mirroring and local screenshots, even before the queued
        // task runs.
        mPreviewCanvas = canvas;
        // TaskEventsForwarder wraps the queue's events for the player, which reports the preview's
        // outcome through it.
        mTaskQueue.addTask("TaskPreview", events -> mLivePlayer.startPreview(canvas.mRenderView, new TaskEventsForwarder(this, events)));
    }

    /** The camera keeps running for the stream; only the view stops showing it. */
    @Override
    public void stopPreview() {
        // Does nothing when no preview was started.
        if (mPreviewCanvas != null) {
            mLivePlayer.getLocalStream().updateVideoRenderer(null, false);
            mPreviewCanvas = null;
        }
    }

    @Override
    public int switchCamera() {
        // Returns 0 whatever the camera switch does.
        mLivePlayer.switchCamera();
        return 0;
    }

    @Override
    public void setLocalVideoMirror(boolean mirror) {
        if (mPreviewCanvas != null) {
            // Mirroring is only a setting of the view, not of the sent video; without a preview it
            // is ignored.
            mPreviewCanvas.mRenderView.setMirror(mirror);
        }
    }

    @Override
    public void publish(boolean audioAttached, boolean videoAttached) {
        mSelfPublished = true;
        // The flags are set at once, before the queued task runs, so muteLocal sees the published
        // state straight away.
        isAudioAttached = audioAttached;
        mVideoAttached = videoAttached;
        mTaskQueue.addTask("TaskPublish", events -> {
            SFUSession session = session(0);
            if (session == null) {
                // Without a joined session the step fails through onError.
                events.onError();
                return;
            }
            session.publish(audioAttached, videoAttached, new TaskEventsForwarder(this, events));
        });
    }

    @Override
    public void unpublish() {
        mSelfPublished = false;
        mTaskQueue.addTask("TaskUnpublish", events -> {
            SFUSession session = session(0);
            // The step also fails when the router is gone or its websocket is not connected.
            if (session == null || mRouter == null || !mRouter.isWebSocketConnected()) {
                events.onError();
                return;
            }
            session.unpublish(new TaskEventsForwarder(this, events));
        });
    }

    /** The local track goes on or off, and the other users are told of the media now sent. */
    private int muteLocal(boolean audio, boolean mute) {
        if (audio) {
            isAudioAttached = !mute;
        } else {
            mVideoAttached = !mute;
        }
        AudioTrack audioTrack = mLivePlayer.getLocalStream().getAudioTrack();
        VideoTrack videoTrack = mLivePlayer.getLocalStream().getVideoTrack();
        // Only the track of the kind being changed is touched; if that track is missing, only the
        // flag changes.
        if (audio && audioTrack != null) audioTrack.setEnabled(!mute);
        if (!audio && videoTrack != null) videoTrack.setEnabled(!mute);
        // The other users are told only while publishing. The message carries both media states;
        // for example, mic off and camera on sends audio false and video as an empty object.
        if (mSelfPublished && mRouter != null) {
            try {
                JSONObject props = new JSONObject().put("audio", isAudioAttached ? new JSONObject() : false)
                        .put("video", mVideoAttached ? new JSONObject() : false);
                // The message goes through the session named "token".
                mRouter.sendMsg("mediaChanged", new JSONObject().put("stream_props", props), "token");
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        return 0;
    }

    @Override
    public int muteLocalMic(boolean mute) {
        return muteLocal(true, mute);
    }

    @Override
    public int muteLocalCamera(boolean mute) {
        return muteLocal(false, mute);
    }

    @Override
    public boolean isVideoAttached() {
        return mVideoAttached;
    }

    @Override
    public void changeVideoResolutionByLevel(int level) {
        VideoBaseProps.VideoResolution resolution = Utility.getVideoResolutionByLevel(level);
        // A level is turned into its preset size and then handled as an explicit size.
        changeVideoResolutionByLevel(resolution.width, resolution.height);
    }

    /** The capture takes the preset from the next camera start; the bitrate range changes now. */
    @Override
    public void changeVideoResolutionByLevel(int width, int height) {
        // mVideoEncConfig is the same object given to the LivePlayer at init, so the player sees
        // the new preset.
        mVideoEncConfig.selectVideoByResolution(width, height);
        SFUSession session = session(0);
        // The bitrate range is updated only while the type-0 session is published.
        if (session != null && session.isPublished()) {
            session.updatePublisherBitrateRange();
        }
    }

    /** The level whose size is the smallest that holds a frame of this size. */
    int getVideoLevel(int width, int height) {
        // Scans the levels upward by pixel count; a frame larger than every level below
        // MAX_VIDEO_LEVEL gives MAX_VIDEO_LEVEL itself.
        int level = 0;
        while (level < Utility.MAX_VIDEO_LEVEL) {
            VideoBaseProps.VideoResolution resolution = Utility.getVideoResolutionByLevel(level);
            // Only the area is compared, so a 1000x100 frame fits a 400x300 level (100000 ≤
            // 120000) even though it is wider.
            if (width * height <= resolution.width * resolution.height) break;
            level++;
        }
        return level;
    }

    /** The camera is published in several qualities from the next publish on. */
    @Override
    public int enableDualStreamMode(boolean enable) {
        mLivePlayer.setSimulcastEnabled(enable);
        return 0;
    }

    /**
     * Switches the whole device's audio route through AudioManager, not just this engine's.
     */
    @Override
    public int enableSpeakerphone(boolean enable) {
        ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(enable);
        return 0;
    }

    @Override
    public void subscribe(String uid, boolean hasAudio, boolean hasVideo, int sessionType) {
        SFUSession session = session(sessionType);
        if (session != null) {
            // Subscribe runs on the player's executor, off the caller's thread, while unsubscribe
            // below runs directly.
            mLivePlayer.getExecutor().execute(() -> session.subscribe(uid, hasAudio, hasVideo));
        }
    }

    @Override
    public void unsubscribe(String uid, int sessionType) {
        SFUSession session = session(sessionType);
        if (session != null) {
            session.unsubscribe(uid);
        }
    }

    /** Renders the user's stream in the canvas now if it is there, else as soon as it arrives. */
    @Override
    public void play(String uid, BJYRtcEngine.BJYVideoCanvas canvas, int sessionType) {
        SFUSession session = session(sessionType);
        // Without that session the canvas is neither changed nor remembered.
        if (session == null) {
            return;
        }
        canvas.setSessionType(sessionType);
        // Remembered so that saveScreenshot can find which canvas shows this user.
        mCanvasMap.put(canvas, uid);
        canvas.mRenderView.setRendererEvents(new CanvasRendererEvents(this, canvas));
        // The remote stream is looked up in the event handler for the session's token name.
        RemoteStream stream = getEventHandler(Enums.SessionIntegerTypeToString(sessionType)).getRemoteStream(uid);
        if (stream != null) {
            stream.updateVideoRenderer(canvas.mRenderView, false);
        } else {
            session.setAutoPlayConfig(uid, canvas.mRenderView);
        }
    }

    @Override
    public void unmuteRemoteVideo(String uid, BJYRtcEngine.BJYVideoCanvas canvas, int sessionType) {
        // The video is enabled before play, so the canvas receives frames straight away.
        muteRemoteVideo(uid, false, sessionType);
        play(uid, canvas, sessionType);
    }

    @Override
    public void muteRemoteAudio(String uid, boolean mute, int sessionType) {
        RemoteStream stream = getEventHandler(Enums.SessionIntegerTypeToString(sessionType)).getRemoteStream(uid);
        if (stream != null) {
            // A stream that has not arrived yet is skipped, so this mute does not apply to it
            // later.
            stream.setAudioEnabled(!mute);
        }
    }

    @Override
    public void muteRemoteVideo(String uid, boolean mute, int sessionType) {
        RemoteStream stream = getEventHandler(Enums.SessionIntegerTypeToString(sessionType)).getRemoteStream(uid);
        if (stream != null && stream.getVideoTrack() != null) {
            stream.getVideoTrack().setEnabled(!mute);
        }
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        for (BJYRtcSDKEventHandler handler : mEventHandlers.values()) {
            // Covers the streams of every session that exist now; streams that arrive later are
            // not muted.
            for (RemoteStream stream : handler.getRemoteStreams()) {
                stream.setAudioEnabled(!mute);
            }
        }
    }

    @Override
    public void muteAllRemoteVideo(boolean mute) {
        for (BJYRtcSDKEventHandler handler : mEventHandlers.values()) {
            for (RemoteStream stream : handler.getRemoteStreams()) {
                if (stream.getVideoTrack() != null) stream.getVideoTrack().setEnabled(!mute);
            }
        }
    }

    /** The media servers choose the quality they send; it cannot be asked for here. */
    @Override
    public int setRemoteVideoStreamType(String uid, int sessionType, BJYRtcCommon.DualStreamType streamType) {
        LogUtil.w(TAG, "setRemoteVideoStreamType is not supported");
        // -1 tells the caller that nothing changed.
        return -1;
    }

    @Override
    public int setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType streamType) {
        LogUtil.w(TAG, "setRemoteDefaultVideoStreamType is not supported");
        return -1;
    }

    /** Whether the user publishes in that session. */
    @Override
    public boolean getRemoteStreamStatus(String uid, int sessionType) {
        SFUSession session = session(sessionType);
        // False when the session does not exist, for example before joinRoom.
        return session != null && session.isContainsUser(uid);
    }

    /** The frame the user's canvas (the local user's: the preview) shows is saved as a PNG in the files folder. */
    @Override
    public void saveScreenshot(String uid, int sessionType) {
        // The local user is captured from the preview; without a preview, the local uid falls
        // through to the played canvases.
        if (uid.equals(mLocalUserId) && mPreviewCanvas != null) {
            // For example, user "42" at millisecond time T gives the file name 42_T.png.
            mScreenshotFileName = uid + "_" + System.currentTimeMillis() + ".png";
            mPreviewCanvas.mRenderView.captureFrame(new ScreenshotCaptureCallback(this, uid));
            return;
        }
        for (Map.Entry<BJYRtcEngine.BJYVideoCanvas, String> entry : mCanvasMap.entrySet()) {
            // A canvas matches only when both the uid and the session type match; the first match
            // found in the map is used.
            if (entry.getValue().equals(uid) && entry.getKey().getSessionType() == sessionType) {
                mScreenshotFileName = uid + "_" + System.currentTimeMillis() + ".png";
                entry.getKey().mRenderView.captureFrame(new ScreenshotCaptureCallback(this, uid));
                return;
            }
        }
        LogUtil.w(TAG, "No canvas plays " + uid + ", no screenshot");
    }

    /** The signalling server's media servers watch the streams; their freezes come as events. */
    @Override
    public void setRtcLagConfigs(int frame, int loss, int frameDomain, int lossDomain) {
    }

    /** During a call the microphone and the remote sound are off; afterwards they are as before. */
    @Override
    public void phoneStateChanged(boolean isIncoming) {
        if (isIncoming) {
            // The mic state is saved only when a call starts.
            mMicBeforeCall = isAudioAttached;
        }
        // Trace: with the mic on before a call, the start mutes it and the end passes false, which
        // turns it on again; with the mic off before, it stays muted.
        muteLocalMic(isIncoming || !mMicBeforeCall);
        muteAllRemoteAudio(isIncoming);
        stopOrRestartAvStream(isIncoming, null);
    }

    @Override
    public String getMediaServers() {
        SFUSession session = session(0);
        // The addresses known to the type-0 session; null before joining.
        return session == null ? null : session.getmMediaServersAddress();
    }

    /** The room is joined again on the main thread, subscribing through that media server. */
    @Override
    public boolean switchMediaServer(String serverUrl) {
        if (mRoomInfo == null) {
            return false;
        }
        // Stored first, so that the rejoin's session options pick it up.
        mMediaServer = serverUrl;
        // The rejoin is only posted, so true means it was scheduled, not that it succeeded.
        new Handler(Looper.getMainLooper()).post(new RejoinRoomTask(this));
        return true;
    }
}
