/*
 * Bridges the engine-neutral BaseAdapter calls onto Tencent's TRTCCloud engine and reports results
 * back through a TcEngineEventListenerImpl. initEngine reads the appId and token options, creates
 * the shared TRTCCloud instance and attaches the listener. joinRoom then applies the selected
 * encoder settings and enters the room, and publish/unpublish switch the engine role and mute or
 * unmute local media while keeping the publishing flags that phoneStateChanged and isVideoAttached
 * read. Stream-quality calculators are built lazily, one local and one per subscribed uid, and the
 * listener feeds them through the push*StreamStats methods; they report back to this adapter
 * through StreamQualityEvent.
 */
package com.baijiayun.bjyrtcengine;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.EventHandler.TcEngineEventListenerImpl;
import com.baijiayun.bjyrtcengine.Tools.StreamQualityCalculatorBase;
import com.baijiayun.bjyrtcengine.Tools.StreamQualityLocalCalculator;
import com.baijiayun.bjyrtcengine.Tools.StreamQualityRemoteCalculator;
import com.baijiayun.bjyrtcengine.Tools.Utility;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.bjyrtcsdk.VideoBaseProps;
import com.baijiayun.bjyrtcsdk.VideoEncConfig;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements StreamQualityEvent because it registers itself as the event target of every
 * calculator it creates, in publish and in subscribe.
 */
public class TcAdapter extends BaseAdapter implements StreamQualityCalculatorBase.StreamQualityEvent {
    /**
     * toggled every time doTest is called
     */
    private boolean mirror;
    /*
    * Tencnet engine manager class
    * used to manager the method called to tencnet
    * */
    TRTCCloud mTcEngine = null;
    /**
     * Built in the constructor and set to null in dispose, which is why the freeze callbacks check
     * it for null before forwarding.
     */
    private TcEngineEventListenerImpl mTCCloudListener = null;
    /**
     * Stays -1 until initEngine parses "appId"; joinRoom passes it into the TRTC enter-room
     * parameters.
     */
    private int mAppID = -1;
    /**
     * Read by isVideoAttached; set by publish and muteLocalCamera and cleared by unpublish.
     */
    private boolean isPublishingVideo = false;
    private boolean isPublishingAudio = false;
    /**
     * Holds the value of isAudioAttached captured when a call comes in, and is read again when the
     * call ends.
     */
    private boolean isPhoneCallIn = false;
    private static final String mScreenShotPath = "/TXSnapshot";
    /*
    * Video canvas is used to set up video renderer
    * */
    Map<BJYRtcEngine.BJYVideoCanvas, String> mCanvasMap = new HashMap<>();
    /**
     * The "token" option from initEngine, sent as the user signature when entering the room.
     */
    private String mUserSig;
    /**
     * Created in initEngine with automatic cache-time adjustment enabled.
     */
    private TXLivePlayer mTXLivePlayer;
    /**
     * Created on the first publish with the lag settings current at that moment, reset by
     * unpublish and reused by later publishes.
     */
    private StreamQualityCalculatorBase mLocalCalculator;
    /**
     * Keyed by the SDK uid, not the Tencent id, so pushRemoteStreamStats must be given the same
     * uid that subscribe used.
     */
    private ConcurrentHashMap<String, StreamQualityCalculatorBase> mRemoteCalculator = new ConcurrentHashMap<String, StreamQualityCalculatorBase>();
    private static final String TAG = "TcAdapter";
    /**
     * Defaults for the four lag settings, passed to setConfigurations in the order frame, loss,
     * frameDomain, lossDomain.
     */
    private int mLossDomain = 10;
    private int mFrameDomain = 10;
    private int mFrame = 5;
    private int mLoss = 20;

    /* 接口消息分发 */
    public TcAdapter(Context context) {
        super(context);
        mTCCloudListener = new TcEngineEventListenerImpl(this);
    }
    /**
     * Convert the render mode to the render mode of tencent
     * return 0: fill 1: adjust resolution
     **/
    final int bjyRenderModeToTencentMode(BJYRtcCommon.BJYRtcRenderMode mode) {
        if (mode == BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFill) {
            return 0;
        } else {
            return 1;//本地渲染模式
        }
    }
    /**
     * According the sessionType to get the video type
     * return 0: token  2: shareScreen
     **/
    private int getVideoType(int i_sessionType) {
        int type;
        if (Enums.SessionIntegerTypeToString(i_sessionType).equals("token")) {
            type = 0;
        } else if (Enums.SessionIntegerTypeToString(i_sessionType).equals("screen_token")) {
            type = 2;
        } else {
            type = 0;
        }
        return type;
    }
    /**
     * According the sessionType to get renderMode
     * return 0: fill 1: adjust resolution
     **/
    private int gettingRenderModeThroughType(int i_sessionType, BJYRtcEngine.BJYVideoCanvas canvas) {

        if (i_sessionType == 2 || i_sessionType == 3) {
            return 1;
        } else if (i_sessionType == 1) {
            return 0;
        } else {
            BJYRtcCommon.BJYRtcRenderMode mode = canvas.getRenderMode();
            if (mode == null) {
                return 0;
            } else {
                return bjyRenderModeToTencentMode(mode);
            }
        }
    }

    /**
     * Prefers the app-specific external files directory and falls back to the external storage
     * root when that directory is null or absent. Logs are then written to a bjyLogFile
     * subdirectory.
     */
    private void setLogPath() {
        String logSDPath = null;
        File externalFilesDir = mContext.getExternalFilesDir(null);
        if (externalFilesDir != null && externalFilesDir.exists()) {
            logSDPath = externalFilesDir.getPath();
        } else {
            logSDPath = Environment.getExternalStorageDirectory().getPath();
        }
        File bjyLogFile = new File(logSDPath + "/bjyLogFile");
        // Only if the directory already exists or was created here is it handed to TRTCCloud; otherwise
        // the fallback location named in the log message is used.
        if (!bjyLogFile.exists() && !bjyLogFile.mkdir()) {
            Log.d(TAG, "Log File can not create, save local log in  /app私有目录/files/log/tencent/liteav/");
        } else {
            TRTCCloud.setLogDirPath(logSDPath + "/bjyLogFile");
        }
    }

    /**
     * Does nothing before initEngine because mVideoEncConfig is null. Without an engine the
     * selection is still stored in the config, and joinRoom later applies it from
     * getSelectedVideoProp.
     */
    private void updateVideoResolution(int width, int height) {
        if (mVideoEncConfig == null){
            return;
        }
        mVideoEncConfig.selectVideoByResolution(width, height);
        TcVideoEncConfig.TcVideoProps curVideoProp = (TcVideoEncConfig.TcVideoProps) mVideoEncConfig.getSelectedVideoProp();
        if (null != curVideoProp && null != mTcEngine) {
            LogUtil.i(TAG, "updateVideoResolution to [" + curVideoProp.encParam.videoResolution
                    + ", " + curVideoProp.encParam.videoBitrate + "kbps, fps:" + curVideoProp.encParam.videoFps + "]");
            mTcEngine.setVideoEncoderParam(curVideoProp.encParam);
        }
    }
    @Override
    public void changeVideoResolutionByLevel(int nResolutionLevel) {
        VideoBaseProps.VideoResolution resolution = Utility.getVideoResolutionByLevel(nResolutionLevel);
        updateVideoResolution(resolution.width, resolution.height);
    }
    @Override
    public BJYRtcEngine.BJYVideoCanvas createVideoCanvas(boolean isUseForLocalVideo) {
        Log.d(TAG, "create Video canvas.");
        BJYRtcEngine.BJYVideoCanvas canvas = new BJYRtcEngine.BJYVideoCanvas(mContext, isUseForLocalVideo, BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT);
        canvas.addVideoRenderModeChangedListener(new RenderModeChangedListener(this));
        return canvas;
    }
    @Override
    public void dispose() {
        Log.d(TAG, "dispose TcAdapter");
        // Base release runs first; the engine then exits the room and the shared instance is
        // destroyed, only if an engine was created.
        super.release();
        if (mTcEngine != null) {
            mTcEngine.exitRoom();
            TRTCCloud.destroySharedInstance();
        }
        // After this, onUploadFreeze, onDownLoadFreeze and onRemoteFrameFreeze forward nothing.
        mTCCloudListener = null;
    }
    @Override
    public boolean doTest() {
        setLocalVideoMirror(mirror);
        mirror = !mirror;
        return false;
    }
    @Override
    public int enableDualStreamMode(boolean enable) {
        if (enable) {
            LogUtil.w(TAG, "Dual stream mode only support Windows, macOS or high performance iPad");
        }
        return 0;
    }
    @Override
    public String getMediaServers() {
        return null;
    }
    @Override
    public boolean getRemoteStreamStatus(String uid, int sessionType) {
        return false;
    }
    @Override
    public String getSdkVersion() {
        return "LiteAVSDK_TRTC_7_1_8771";
    }
    @Override
    public boolean initEngine(Map<String, Object> options) {
        Log.d(TAG, "init TcAdapter.");
        Object appIdObj = options.get("appId");
        if (appIdObj == null) {
            LogUtil.e(TAG, "Not set AppId, cannot init RtcEngine");
            return false;
        }
        boolean isInit = false;
        if (options.get("DemoUI") == null) {
            isInit = false;
        } else {
            isInit = (Boolean) options.get("DemoUI");
        }
        try {
            setLogPath();
            mVideoEncConfig = new TcVideoEncConfig();
            // Shared instance; dispose destroys it with destroySharedInstance.
            mTcEngine = TRTCCloud.sharedInstance(mContext);
            mTcEngine.setListener(mTCCloudListener);
            mTXLivePlayer = new TXLivePlayer(mContext);
            TXLivePlayConfig config = new TXLivePlayConfig();
            config.setAutoAdjustCacheTime(true);
            mTXLivePlayer.setConfig(config);
            mTCCloudListener.setTcAdapter(this);
            if (isInit) {
                mAppID = (Integer) appIdObj;
            } else {
                mAppID = ((Double) options.get("appId")).intValue();
            }
            mUserSig = (String) options.get("token");
            Log.d(TAG, "AppID id [" + mAppID + "], UserSig is set.initEngine done.");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isH264VideoCodecSupported() {
        return true;
    }
    @Override
    public boolean isVideoAttached() {
        return isPublishingVideo;
    }
    @Override
    public int joinRoom(Map<String, Object> joinroomOptions) {
        Log.d(TAG, "Begine to join room");
        mLocalUserId = (String) joinroomOptions.get("uid");
        String roomId = String.valueOf(joinroomOptions.get("roomid"));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("strGroupId", roomId);
            Map<String, Object> webrtcNodeInfo = (Map<String, Object>) joinroomOptions.get("webrtc_info");
            if (webrtcNodeInfo != null) {
                Map<String, Object> webrtcExt = (Map<String, Object>) webrtcNodeInfo.get("webrtc_ext");
                if (webrtcExt != null) {
                    parseWebrtcExt(webrtcExt);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Builds the enter-room parameters from the app id, the local uid, the user signature, -1,
        // an empty string and the JSON string.
        TRTCCloudDef.TRTCParams enterRoomParams = new TRTCCloudDef.TRTCParams(mAppID, mLocalUserId, mUserSig, -1, "", jsonObject.toString());
        enterRoomParams.role = 20;
        // Sets the local uid on the listener before enterRoom, so it is in place before the engine
        // starts calling back.
        mTCCloudListener.setLocalUserId(mLocalUserId);
        // Applies the currently selected encoder settings before entering, so a resolution chosen
        // earlier through updateVideoResolution takes effect on entry.
        if (mVideoEncConfig != null) {
            TcVideoEncConfig.TcVideoProps videoProps = (TcVideoEncConfig.TcVideoProps) mVideoEncConfig.getSelectedVideoProp();
            if (videoProps != null) {
                mTcEngine.setVideoEncoderParam(videoProps.encParam);
            }
        }
        mTcEngine.enterRoom(enterRoomParams, 1);
        Log.d(TAG, "Enter room done, mLocalUser id is " + mLocalUserId + ", roomId is " + roomId);
        return 0;
    }
    @Override
    public void muteAllRemoteAudio(boolean mute) {
        Log.d(TAG, "muteAllRemoteAudio :" + mute);
        if (mTcEngine != null) {
            mTcEngine.muteAllRemoteAudio(mute);
        }
    }
    @Override
    public void muteAllRemoteVideo(boolean mute) {
        Log.d(TAG, "muteAllRemoteVideo :" + mute);
        if (mTcEngine != null) {
            mTcEngine.muteAllRemoteVideoStreams(mute);
        }
    }
    @Override
    public int muteLocalCamera(boolean mute) {
        Log.d(TAG, "muteLocalCamera: " + (mute ? "true" : "false"));
        if (mTcEngine == null) {
            return -1;
        }
        isPublishingVideo = !mute;
        mTcEngine.muteLocalVideo(mute);
        return 0;
    }
    @Override
    public int muteLocalMic(boolean mute) {
        Log.d(TAG, "muteLocalMic: " + (mute ? "true" : "false"));
        if (mTcEngine == null) {
            return -1;
        }
        isAudioAttached = !mute;
        mTcEngine.muteLocalAudio(mute);
        return 0;
    }
    @Override
    public void muteRemoteAudio(String uid, boolean mute, int sessionType) {
        Log.d(TAG, "muteRemoteAudio :" + mute);
        String tencentId = Enums.convertToTencentUid(uid, sessionType);
        if (mTcEngine != null) {
            mTcEngine.muteRemoteAudio(tencentId, mute);
        }
    }
    @Override
    public void muteRemoteVideo(String uid, boolean mute, int sessionType) {
        Log.d(TAG, "muteRemoteVideo :" + mute);
        String tencentId = Enums.convertToTencentUid(uid, sessionType);
        if (mTcEngine != null) {
            mTcEngine.muteRemoteVideoStream(tencentId, mute);
        }
    }
    @Override
    public void onDownLoadFreeze() {
        Log.w(TAG, "[callback] :onDownLoadFreeze");
        if (mTCCloudListener != null) {
            mTCCloudListener.onPublishFreeze(BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT, "TencentAdapter", false);
        }
    }
    @Override
    public void onRemoteFrameFreeze(String uid) {
        if (mTCCloudListener != null) {
            mTCCloudListener.onRtcLag(uid);
        }
    }
    @Override
    public void onUploadFreeze() {
        Log.w(TAG, "[callback] :onPublishFreeze");
        if (mTCCloudListener != null) {
            mTCCloudListener.onPublishFreeze(BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT, "TencentAdapter", true);
        }
    }
    @Override
    public void phoneStateChanged(boolean isIncoming) {
        if (isIncoming) {
            // Remember whether the mic was live before the call so that, when the call ends,
            // muteLocalAudio(!isPhoneCallIn) keeps it muted if it was already muted before the call.
            isPhoneCallIn = isAudioAttached;
            if (mTcEngine != null) {
                mTcEngine.muteLocalAudio(true);
                mTcEngine.muteAllRemoteAudio(true);
            }
        } else {
            if (mTcEngine != null) {
                mTcEngine.muteLocalAudio(!isPhoneCallIn);
                mTcEngine.muteAllRemoteAudio(false);
            }
        }
        stopOrRestartAvStream(isIncoming, null);
    }
    @Override
    public void play(String remoteUid, BJYRtcEngine.BJYVideoCanvas canvas, int sessionType) {
        // The log shows only whether getVideoType returned 0.
        Log.d(TAG, "playRemoteVideo, uid is [" + remoteUid + "] and the sType is " + (getVideoType(sessionType) == 0));
        String tencentId = Enums.convertToTencentUid(remoteUid, sessionType);
        canvas.setSessionType(sessionType);
        mCanvasMap.put(canvas, remoteUid);
        if (mTcEngine != null) {
            Log.d(TAG, "startRemoteView");
            mTcEngine.setRemoteViewFillMode(tencentId, gettingRenderModeThroughType(sessionType, canvas));
            mTcEngine.startRemoteView(tencentId, (TXCloudVideoView) canvas.getCanvas());
        }
    }
    @Override
    public void publish(boolean audioAttached, boolean videoAttached) {
        Log.d(TAG, "Begine to publish");
        mSelfPublished = true;
        if(mLocalCalculator == null) {
            mLocalCalculator = new StreamQualityLocalCalculator();
            mLocalCalculator.setConfigurations(mFrame, mLoss, mFrameDomain, mLossDomain);
            mLocalCalculator.addStreamQualityEvent(this);
        }
        mLocalCalculator.toggleCheck(true);
        if (mTcEngine != null) {
            // The role switch and startLocalAudio run before the mutes, which then follow the
            // attach arguments.
            mTcEngine.switchRole(20);
            mTcEngine.startLocalAudio();
            mTcEngine.muteLocalVideo(!videoAttached);
            mTcEngine.muteLocalAudio(!audioAttached);
        }
        isAudioAttached = audioAttached;
        isPublishingVideo = videoAttached;
        if (mTCCloudListener != null) {
            mTCCloudListener.onPublishResult(Enums.SessionTypeToInteger(Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER), mLocalUserId);
        }
    }

    /**
     * Stats are dropped until the first publish creates the local calculator.
     */
    public void pushLoaclStreamStats(BJYRtcEventObserver.LocalStreamStats stats) {
        if(mLocalCalculator != null) {
            mLocalCalculator.addLocalStats(stats, BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT,false);
        }
    }

    /**
     * Stats for a uid with no calculator from subscribe are dropped. addRemoteStats takes the
     * video flag before the audio flag, so the two are passed in the reverse of this method's
     * parameter order.
     */
    public void pushRemoteStreamStats(String uid,BJYRtcEventObserver.RemoteStreamStats stats, boolean isAudioMuted, boolean isVideoMuted) {
        StreamQualityCalculatorBase calculator = mRemoteCalculator.get(uid);
        if (calculator != null) {
            calculator.addRemoteStats(stats, isVideoMuted, isAudioMuted, BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT,false);
        }
    }
    @Override
    public void saveScreenshot(String uid, int sessionType) throws IOException {
        String tencentId = Enums.convertToTencentUid(uid, sessionType);
        mTcEngine.snapshotVideo(tencentId, getVideoType(sessionType), new SnapshotCallback(this,uid));
    }
    @Override
    public void setLocalVideoMirror(boolean mirror) {
        if (mTcEngine != null) {
            Log.d(TAG, "setLocalVideoMirror:" + mirror);
            mTcEngine.setLocalViewMirror(mirror ? 1 : 2);
        }
    }
    @Override
    public int setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType streamType) {
        if(mTcEngine != null) {
            LogUtil.v(TAG, "setRemoteDefaultVideoStreamType, [" + streamType  + "]");
            mTcEngine.setPriorRemoteVideoStreamType(streamType == BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH ? 0:1);
        }
        return 0;
    }
    @Override
    public int setRemoteVideoStreamType(String uid, int i_sessionType, BJYRtcCommon.DualStreamType streamType) {
        if(mTcEngine != null) {
            String tencentId = Enums.convertToTencentUid(uid, i_sessionType);
            LogUtil.v(TAG, "setRemoteVideoStreamType, [" + uid + ", " + tencentId + ", " + i_sessionType + ", " + streamType  + "]");
            mTcEngine.setRemoteVideoStreamType(tencentId,streamType == BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH ? 0:1);
        }
        return 0;
    }
    @Override
    public void setRtcEngineObserver(BJYRtcEventObserver eventObserver) {
        mRtcEventObserver = eventObserver;
        mTCCloudListener.setEngineObserver(eventObserver);
    }
    @Override
    public void setRtcLagConfigs(int frame, int loss, int frameDomain, int lossDomain) {
        this.mFrame = frame;
        this.mLoss = loss;
        this.mFrameDomain = frameDomain;
        this.mLossDomain = lossDomain;
    }
    @Override
    public void startPreview(BJYRtcEngine.BJYVideoCanvas canvas) {
        Log.d(TAG, "startPreview : canvas is " + canvas);
        if (mTcEngine != null) {
            mTcEngine.startLocalPreview(true, (TXCloudVideoView) canvas.getCanvas());
        }
    }
    @Override
    public void stopPreview() {
        Log.d(TAG, "stopPreview");
        if (mTcEngine != null) {
            mTcEngine.stopLocalPreview();
        }
    }
    @Override
    public boolean switchMediaServer(String serverUrl) {
        return false;
    }
    @Override
    public void subscribe(String uid, boolean hasAudio, boolean hasVideo, int i_sessionType) {
        Log.d(TAG, "Begine to subscribe, call remote VideoAvailable.The Uid :[" + uid + "]");
        String tencnetID = Enums.convertToTencentUid(uid, i_sessionType);
        StreamQualityCalculatorBase remoteCalculator = new StreamQualityRemoteCalculator(uid);
        remoteCalculator.setConfigurations(mFrame, mLoss, mFrameDomain, mLossDomain);
        remoteCalculator.addStreamQualityEvent(this);
        if(hasVideo) {
            remoteCalculator.toggleCheck(true);
        }
        mRemoteCalculator.put(uid, remoteCalculator);
        if (mTcEngine != null) {
            mTcEngine.muteRemoteAudio(tencnetID, !hasAudio);
            mTcEngine.muteRemoteVideoStream(tencnetID, !hasVideo);
        }
        if (mTCCloudListener != null) {
            mTCCloudListener.onSubscribedResult(i_sessionType, uid);
            mTCCloudListener.onRemoteVideoAvailable(uid, i_sessionType);
        }
    }
    @Override
    public int switchCamera() {
        Log.d(TAG, "switchCamera");
        if (mTcEngine != null) {
            bFrontCamera = !bFrontCamera;
            mTcEngine.switchCamera();
        }
        return 0;
    }
    @Override
    public void unmuteRemoteVideo(String uid, BJYRtcEngine.BJYVideoCanvas canvas, int stype) {
        Log.d(TAG, "unMuteRemoteVideo, uid is [" + uid + "] type is [" + stype + "]");
        String tencentId = Enums.convertToTencentUid(uid, stype);
        if (mTcEngine != null) {
            mTcEngine.startRemoteView(tencentId, (TXCloudVideoView) canvas.getCanvas());
        }
    }
    @Override
    public void unpublish() {
        Log.d(TAG, "unpublish called !");
        if(mLocalCalculator != null) {
            mLocalCalculator.reset();
        }
        if (mTcEngine != null) {
            // Each step mutes audio and video before stopLocalAudio stops publishing.
            mTcEngine.switchRole(21);
            mTcEngine.muteLocalAudio(true);
            mTcEngine.muteLocalVideo(true);
            mTcEngine.stopLocalAudio();
        }
        mSelfPublished = false;
        isPublishingVideo = false;
        isAudioAttached = false;
        if (mTCCloudListener != null) {
            mTCCloudListener.onUnpublishReslut(Enums.SessionTypeToInteger(Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER), mLocalUserId);
        }
    }
    @Override
    public void unsubscribe(String uid, int stype) {
        Log.d(TAG, "Unsubscribe remote stream : uid is [" + uid + "] sessionType is [" + stype + "]");
        String tencnetID = Enums.convertToTencentUid(uid, stype);
        if (null != mTcEngine) {
            mTcEngine.muteRemoteVideoStream(tencnetID, true);
            mTcEngine.muteRemoteAudio(tencnetID, true);
            mTCCloudListener.unsubscribed(stype, uid);
        }
    }

    @Override
    public void changeVideoResolutionByLevel(int nVideoWidth, int nVideoHeight) {
        updateVideoResolution(nVideoWidth, nVideoHeight);
    }

    @Override
    public int enableSpeakerphone(boolean enable){
       return 0;
    }

}
