/*
 * Declares the abstract API of a real-time audio and video engine, covering room joining,
 * publishing, subscribing, muting and stream rendering, together with a process-wide singleton
 * accessor and helper types. getInstance lazily creates one BJYRtcEngineImpl and keeps only a weak
 * reference to the application context. initEngine records which backend type was chosen from the
 * map it is given. BJYVideoCanvas builds a different pair of views for each backend type, and its
 * render settings are stored first and then applied to its player when setRenderMode runs.
 */
package com.baijiayun.bjyrtcengine;

import android.content.Context;
import android.view.View;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.iPlayer.IRenderView;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.bjyrtcsdk.VideoPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import io.agora.rtc.RtcEngine;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.webrtc.RendererCommon;

/**
 * 引擎
 */

public abstract class BJYRtcEngine {

    /**
     * Protected state for implementations, and nothing in this class reads or writes it.
     */
    protected boolean mInit;
    protected BaseAdapter mEngineAdapter = null;
    protected BJYRtcEventObserver mObserver = null;
    /**
     * Static and weak, so the engine does not keep the application context alive, and callers must
     * check for null before use.
     */
    protected static WeakReference<Context> mContext;

    private static BJYRtcEngineImpl mInstance;
    /**
     * Defaults to the BJY type until initEngine is called with a non-empty map.
     */
    private BJYRtcCommon.BJYEngineType mEngineType = BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BJY;

    /**
     * Double-checked lazy creation: the outer null check skips locking once the instance exists,
     * and the inner check stops two threads that both passed the outer one from each creating an
     * instance.
     */
    public static BJYRtcEngineImpl getInstance(Context context) {
        if (mInstance == null) {
            synchronized (BJYRtcEngineImpl.class) {
                // Only the application context is kept, never the caller's activity, and it is set
                // only by calls that find no instance yet.
                mContext = new WeakReference<>(context.getApplicationContext());
                if (mInstance == null) {
                    mInstance = new BJYRtcEngineImpl();
                }
            }
        }
        return mInstance;
    }

    public static void getZipLogFile(Context context, ZipFileListener listener) {
        // The inner listener forwards to the caller's listener only when that listener is
        // non-null, so null may be passed safely.
        LogUtil.getZipLogFile(context, new ZipFileListenerBridge(new ZipFileListener() {
            @Override
            public void onZipFileReady(String[] files) {
                if (listener != null) {
                    listener.onZipFileReady(files);
                }
            }

            @Override
            public void onHandleLogError(Errors err, Exception exception) {
                if (listener != null) {
                    listener.onHandleLogError(err, exception);
                }
            }
        }));
    }

    public abstract String getSdkVersion();
    public abstract boolean doTest();
    public abstract void setDisplayMode(int type);

    public abstract void setLocalVideoMirror(boolean mirrorEnabled);
    public abstract int setRemoteVideoStreamType(String playerId, int streamId, BJYRtcCommon.DualStreamType type);
    public abstract int setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType type);
    /**
     * Receives either the zipped log file paths or the error and exception when packaging the logs
     * fails.
     */
    public interface ZipFileListener {
        void onZipFileReady(String[] files);
        void onHandleLogError(Errors err, Exception exception);
    }
    public BJYRtcCommon.BJYEngineType getEngineType(){
       return this.mEngineType;
    };
    public boolean initEngine(Map<String, Object> objectMap){
        // An empty map returns false and leaves the engine type unchanged.
        if(objectMap.isEmpty()){
            return false;
        }
        // Reads the "engine_type" key; a non-empty map that lacks this key sets the type to null.
        this.mEngineType = (BJYRtcCommon.BJYEngineType)objectMap.get("engine_type");
        return true;
    }
    public abstract void startPreview(BJYVideoCanvas localVideoCanvas);
    public abstract void saveScreenshot(String playerId, int streamId);
    public abstract void stopPreview();
    public abstract void setRtcLagConfigs(int retryLagThreshold, int reconnectLagThreshold, int retryLagCount, int interval);

    public static class BJYVideoResolution {
        public int width;
        public int height;

        public BJYVideoResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Pairs a platform view (mCanvas) with a VideoPlayer (mRenderView) for one stream; which
     * fields are filled depends on the engine type given to the constructor.
     */
    public static class BJYVideoCanvas {
        protected View mCanvas;
        protected VideoPlayer mRenderView;

        private BJYRtcCommon.BJYRtcRenderMode renderMode;
        private onVideoRenderModeChangedListener mListener;
        private boolean enableFixedSize = false;
        private int sessionType = 0;

        /**
         * BJY: a VideoPlayer only, with mCanvas left null. Agora: the canvas is the render view of
         * a player built on an Agora renderer view. Tencent: the canvas is a TXCloudVideoView, and
         * the player wraps its surface view. Any other type leaves both fields null.
         */
        public BJYVideoCanvas(Context context, boolean isLocalView, BJYRtcCommon.BJYEngineType engineType) {
            if (engineType == BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BJY) {
                mRenderView = new VideoPlayer(context, isLocalView);
            }
            if (engineType == BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_AGORA) {
                mRenderView = new VideoPlayer(RtcEngine.CreateRendererView(context));
                mCanvas = mRenderView.getRenderView();
            }
            if (engineType == BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT) {
                mCanvas = new TXCloudVideoView(context);
                TXCloudVideoView canvas = (TXCloudVideoView) mCanvas;
                mRenderView = new VideoPlayer(canvas.getSurfaceView());
            }
        }

        /**
         * The player is disposed and the canvas reference dropped, while mRenderView still refers
         * to the disposed player.
         */
        public void dispose() {
            if (mRenderView != null) {
                mRenderView.dispose();
            }
            mCanvas = null;
        }

        public View getCanvas() {
            return mCanvas;
        }

        public void addVideoRenderModeChangedListener(onVideoRenderModeChangedListener mListener) {
            this.mListener = mListener;
        }

        /**
         * Delegates to the player, so a canvas built with no player cannot answer this.
         */
        public View getRenderView() {
            return mRenderView.getRenderView();
        }

        public interface onVideoRenderModeChangedListener {
            void onRenderModeChanged(BJYVideoCanvas canvas, BJYRtcCommon.BJYRtcRenderMode newRenderMode);
        }

        /**
         * Only stored here; it reaches the player the next time setRenderMode runs.
         */
        protected void setEnableHardwareScaler(boolean enable) {
            enableFixedSize = enable;
        }

        /**
         * Acts only when both the canvas and the player are set. Fit maps to SCALE_ASPECT_FIT, and
         * any other mode maps to SCALE_ASPECT_BALANCED.
         */
        public void setRenderMode(BJYRtcCommon.BJYRtcRenderMode renderMode) {
            if (mCanvas != null && mRenderView != null) {
                this.renderMode = renderMode;
                RendererCommon.ScalingType type = renderMode == BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFit
                                                ? RendererCommon.ScalingType.SCALE_ASPECT_FIT
                                                : RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
                if (mRenderView != null && mRenderView instanceof VideoPlayer) {
                    mRenderView.setEnableHardwareScaler(enableFixedSize);
                    mRenderView.setScalingType(type);
                }
                // On a Tencent canvas the mode change is also passed to the listener, so a
                // listener must be added before this call.
                if (mCanvas != null && mCanvas instanceof TXCloudVideoView) {
                    mListener.onRenderModeChanged(this, renderMode);
                }
            }
        }

        /**
         * Only stored and returned by getSessionType; the default is 0.
         */
        public void setSessionType(int sessionType) {
            this.sessionType = sessionType;
        }

        public BJYRtcCommon.BJYRtcRenderMode getRenderMode() {
            return this.renderMode;
        }

        public int getSessionType() {
            return this.sessionType;
        }
    }

    public abstract void setVideoResolution(int playMode);
    public abstract void enableLogReport(boolean enableLog);
    public abstract void setVideoResolution(int dwWidth, int dwHeight);
    public abstract BJYVideoResolution getVideoResolution();
    public abstract void setRtcEngineObserver(BJYRtcEventObserver observer);
    public abstract void unsubscribe(String playerId, int streamId);
    public abstract void unmuteRemoteVideo(String playerId, BJYVideoCanvas remoteVideocanvas, int streamId);
    public abstract void play(String playerId, BJYVideoCanvas remoteVideocanvas, int streamId);
    public abstract void playAV(String playerId, String uid, boolean audioOnly, boolean videoOnly, IRenderView render, int streamId);
    public abstract void playAVClose(String playerId, int streamId);
    /**
     * Implementations decide how a canvas is built for the current engine type; the BJYVideoCanvas
     * constructor needs that type.
     */
    public abstract BJYVideoCanvas createVideoCanvas(boolean isLocalView);
    public abstract int joinRoom(Map<String, Object> objectMap);

    public abstract int enableDualStreamMode(boolean enabled);

    public abstract int switchCamera();
    public abstract boolean isFrontCamera();

    public abstract void dispose();

    public abstract int muteLocalMic(boolean mute);
    public abstract int muteLocalCamera(boolean mute);
    public abstract void subscribe(String playerId, boolean bAudio, boolean bVideo, int streamId);

    public abstract boolean getRemoteStreamStatus(String playerId, int streamId);

    public abstract int enableSpeakerphone(boolean enableSpeaker);

    public abstract void muteRemoteVideo(String playerId, boolean mute, int streamId);
    public abstract void muteRemoteAudio(String playerId, boolean mute, int streamId);

    public abstract void muteAllRemoteVideo(boolean bMute);
    public abstract void muteAllRemoteAudio(boolean bMute);

    public abstract void switchMediaServer(String mediaServer);
    public abstract String getMediaServers();
    public abstract void publish(boolean audioEnable, boolean videoEnable);

    public abstract void unpublish();
    public abstract boolean checkH264VideoCodecSupported();
    public abstract boolean isPublished();
    public abstract boolean isAudioAttached();
    public abstract boolean isVideoAttached();
}
