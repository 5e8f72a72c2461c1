/*
 * Forwards engine calls to one BaseAdapter, picked by engine type in initEngine, and keeps the
 * observer, the init flag and the phone listener around that adapter. initEngine disposes any
 * earlier adapter and listener first, so calling it again replaces the engine instead of adding a
 * second one. An observer reaches the adapter whether it is set before or after init. Most methods
 * use mEngineAdapter directly, so they need a successful initEngine with no dispose after it.
 */
package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.iPlayer.IRenderView;
import com.baijiayun.bjyrtcengine.Tools.AppRTCPhoneListener;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.bjyrtcsdk.VideoBaseProps;

import java.io.IOException;
import java.util.Map;

/**
 * The engine: initEngine starts the vendor engine of the chosen type through its adapter (TcAdapter
 * for Tencent, AgoraAdapter for Agora, BJYRtcAdapter for this SDK's own WebRTC), and every call
 * goes to it. While it runs, phone calls pause and resume the streams.
 */
public class BJYRtcEngineImpl extends BJYRtcEngine {
    private static final String TAG = "bjyrtc-BJYRtcEngineImpl";

    /**
     * dispose clears this, so the next init starts outside a call.
     */
    boolean mPhoneCallIned;
    /**
     * Made only after the adapter accepted init, so a refused init starts no listener. dispose
     * stops it and drops it.
     */
    private AppRTCPhoneListener mPhoneListener;

    /**
     * Refused, with no adapter left, when the map lacks "engine_type" or the keys the adapter needs.
     */
    @Override
    public boolean initEngine(Map<String, Object> objectMap) {
        // Both checks run before dispose below, so returning here leaves any adapter from an
        // earlier init in place.
        if (!super.initEngine(objectMap) || getEngineType() == null) {
            return false;
        }
        // Stops the old phone listener and releases the old adapter, so a repeated init never
        // leaves two listeners or two engines running.
        dispose();
        if (getEngineType() == BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT) {
            mEngineAdapter = new TcAdapter(mContext.get());
        } else if (getEngineType() == BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_AGORA) {
            mEngineAdapter = new AgoraAdapter(mContext.get());
        } else {
            mEngineAdapter = new BJYRtcAdapter(mContext.get());
        }
        // An observer set before init is handed over here, before the adapter's own initEngine
        // runs.
        if (mObserver != null) {
            mEngineAdapter.setRtcEngineObserver(mObserver);
        }
        // mInit holds the adapter's answer, and that answer is also the result of this call.
        mInit = mEngineAdapter.initEngine(objectMap);
        if (!mInit) {
            // A refused adapter is dropped, which leaves mInit false and mEngineAdapter null.
            mEngineAdapter = null;
            return false;
        }
        // The listener is built with this engine and started only once an adapter is running.
        mPhoneListener = new AppRTCPhoneListener(mContext.get(), new PhoneStateChangeListener(this));
        mPhoneListener.start();
        return true;
    }

    @Override
    public void setRtcEngineObserver(BJYRtcEventObserver observer) {
        mObserver = observer;
        if (mEngineAdapter != null) {
            mEngineAdapter.setRtcEngineObserver(observer);
        }
    }

    @Override
    public void dispose() {
        // Every step checks for null first. dispose can therefore run twice or before any init,
        // and afterwards mInit and mPhoneCallIned are both false.
        if (mPhoneListener != null) {
            mPhoneListener.stop();
            mPhoneListener = null;
        }
        if (mEngineAdapter != null) {
            mEngineAdapter.dispose();
            mEngineAdapter = null;
        }
        mInit = false;
        mPhoneCallIned = false;
    }

    @Override
    public String getSdkVersion() {
        // This and the forwarding calls below need an adapter. A refused init and dispose both
        // leave mEngineAdapter null.
        return mEngineAdapter.getSdkVersion();
    }

    @Override
    public boolean doTest() {
        return mEngineAdapter.doTest();
    }

    /** No engine here has display modes to choose from. */
    @Override
    public void setDisplayMode(int type) {
        // Only logs. Nothing is passed to the adapter.
        LogUtil.w(TAG, "setDisplayMode(" + type + ") is not supported");
    }

    @Override
    public void enableLogReport(boolean enableLog) {
        mEngineAdapter.enableLogReport(enableLog);
    }

    @Override
    public boolean checkH264VideoCodecSupported() {
        return mEngineAdapter.isH264VideoCodecSupported();
    }

    @Override
    public BJYVideoCanvas createVideoCanvas(boolean isLocalView) {
        return mEngineAdapter.createVideoCanvas(isLocalView);
    }

    @Override
    public int joinRoom(Map<String, Object> objectMap) {
        return mEngineAdapter.joinRoom(objectMap);
    }

    @Override
    public void startPreview(BJYVideoCanvas localVideoCanvas) {
        mEngineAdapter.startPreview(localVideoCanvas);
    }

    @Override
    public void stopPreview() {
        mEngineAdapter.stopPreview();
    }

    @Override
    public int switchCamera() {
        return mEngineAdapter.switchCamera();
    }

    @Override
    public boolean isFrontCamera() {
        // Reads the adapter's field directly. The adapter has no method for this.
        return mEngineAdapter.bFrontCamera;
    }

    @Override
    public void setLocalVideoMirror(boolean mirrorEnabled) {
        mEngineAdapter.setLocalVideoMirror(mirrorEnabled);
    }

    @Override
    public void publish(boolean audioEnable, boolean videoEnable) {
        mEngineAdapter.publish(audioEnable, videoEnable);
    }

    @Override
    public void unpublish() {
        mEngineAdapter.unpublish();
    }

    @Override
    public boolean isPublished() {
        // The adapter's own publish flag is returned as it is.
        return mEngineAdapter.mSelfPublished;
    }

    @Override
    public boolean isAudioAttached() {
        // A direct field read, unlike isVideoAttached below, which asks the adapter.
        return mEngineAdapter.isAudioAttached;
    }

    @Override
    public boolean isVideoAttached() {
        return mEngineAdapter.isVideoAttached();
    }

    @Override
    public int muteLocalMic(boolean mute) {
        return mEngineAdapter.muteLocalMic(mute);
    }

    @Override
    public int muteLocalCamera(boolean mute) {
        return mEngineAdapter.muteLocalCamera(mute);
    }

    /** playMode: a resolution level (see Tools.Utility). */
    @Override
    public void setVideoResolution(int playMode) {
        // The level is passed on unchanged, and the adapter maps it to a size.
        mEngineAdapter.changeVideoResolutionByLevel(playMode);
    }

    @Override
    public void setVideoResolution(int dwWidth, int dwHeight) {
        mEngineAdapter.changeVideoResolutionByLevel(dwWidth, dwHeight);
    }

    /** The size of the selected encoder preset; null for an engine without presets. */
    @Override
    public BJYVideoResolution getVideoResolution() {
        // Gives null when the adapter never set an encoder config, or when that config has no
        // selected prop. Only a non-null prop yields a resolution.
        VideoBaseProps props = mEngineAdapter.mVideoEncConfig == null ? null : mEngineAdapter.mVideoEncConfig.getSelectedVideoProp();
        return props == null ? null : new BJYVideoResolution(props.resolution.width, props.resolution.height);
    }

    @Override
    public int enableDualStreamMode(boolean enabled) {
        return mEngineAdapter.enableDualStreamMode(enabled);
    }

    @Override
    public int enableSpeakerphone(boolean enableSpeaker) {
        return mEngineAdapter.enableSpeakerphone(enableSpeaker);
    }

    @Override
    public void subscribe(String playerId, boolean bAudio, boolean bVideo, int streamId) {
        mEngineAdapter.subscribe(playerId, bAudio, bVideo, streamId);
    }

    @Override
    public void unsubscribe(String playerId, int streamId) {
        mEngineAdapter.unsubscribe(playerId, streamId);
    }

    @Override
    public void play(String playerId, BJYVideoCanvas remoteVideocanvas, int streamId) {
        mEngineAdapter.play(playerId, remoteVideocanvas, streamId);
    }

    @Override
    public void unmuteRemoteVideo(String playerId, BJYVideoCanvas remoteVideocanvas, int streamId) {
        mEngineAdapter.unmuteRemoteVideo(playerId, remoteVideocanvas, streamId);
    }

    @Override
    public void playAV(String playerId, String uid, boolean audioOnly, boolean videoOnly, IRenderView render, int streamId) {
        mEngineAdapter.playAV(playerId, uid, audioOnly, videoOnly, render, streamId);
    }

    @Override
    public void playAVClose(String playerId, int streamId) {
        mEngineAdapter.playAVClose(playerId, streamId);
    }

    @Override
    public void muteRemoteVideo(String playerId, boolean mute, int streamId) {
        mEngineAdapter.muteRemoteVideo(playerId, mute, streamId);
    }

    @Override
    public void muteRemoteAudio(String playerId, boolean mute, int streamId) {
        mEngineAdapter.muteRemoteAudio(playerId, mute, streamId);
    }

    @Override
    public void muteAllRemoteVideo(boolean bMute) {
        mEngineAdapter.muteAllRemoteVideo(bMute);
    }

    @Override
    public void muteAllRemoteAudio(boolean bMute) {
        mEngineAdapter.muteAllRemoteAudio(bMute);
    }

    @Override
    public int setRemoteVideoStreamType(String playerId, int streamId, BJYRtcCommon.DualStreamType type) {
        return mEngineAdapter.setRemoteVideoStreamType(playerId, streamId, type);
    }

    @Override
    public int setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType type) {
        return mEngineAdapter.setRemoteDefaultVideoStreamType(type);
    }

    @Override
    public boolean getRemoteStreamStatus(String playerId, int streamId) {
        return mEngineAdapter.getRemoteStreamStatus(playerId, streamId);
    }

    /** The path comes in onScreenshotReady; a failure is only logged. */
    @Override
    public void saveScreenshot(String playerId, int streamId) {
        // saveScreenshot on the adapter may throw IOException. It is caught here, so callers get
        // no error and learn of success only through the observer.
        try {
            mEngineAdapter.saveScreenshot(playerId, streamId);
        } catch (IOException e) {
            LogUtil.e(TAG, "saveScreenshot failed: " + e);
        }
    }

    @Override
    public void setRtcLagConfigs(int retryLagThreshold, int reconnectLagThreshold, int retryLagCount, int interval) {
        mEngineAdapter.setRtcLagConfigs(retryLagThreshold, reconnectLagThreshold, retryLagCount, interval);
    }

    @Override
    public void switchMediaServer(String mediaServer) {
        mEngineAdapter.switchMediaServer(mediaServer);
    }

    @Override
    public String getMediaServers() {
        return mEngineAdapter.getMediaServers();
    }
}
