package com.baijiayun.bjyrtcsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.Stream.LocalStream;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.bjyrtcsdk.Util.LooperExecutor;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.StatsReport;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Owns the WebRTC engine of the sessions: the worker thread all peer work runs on, the
 * PeerConnectionFactory (made by LivePlayerInitTask on that thread), the root EGL context and
 * the local camera and microphone stream.
 */
public class LivePlayer {
    private static final String TAG = "bjyrtc-LivePlayer";

    /** Video codecs that can be preferred; the name is the codec's name in the SDP. */
    public enum CodecSupported {
        VP8,
        H264
    }

    final Context mContext;
    private final LooperExecutor mExecutor = new LooperExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final LocalStream mLocalStream;
    private final VideoEncConfig mVideoEncConfig;
    private final CodecSupported mVideoCodec;

    EglBase rootEglBase;
    VideoEncoderFactory encoderFactory;
    VideoDecoderFactory decoderFactory;
    /**
     * Volatile because the worker thread writes it, while callers read it on their own threads in
     * startPreview and getPeerConnectionFactory.
     */
    volatile PeerConnectionFactory peerConnectionFactory;
    int mCameraNum;
    boolean mEnableNativeDebugLog;
    LivePlayerObserver livePlayerObserver;
    volatile boolean mLivePlayReady;
    boolean mRestartPreview;
    VideoPlayer mPreviewView;
    AsyncTaskEvents mPreviewEvents;
    /**
     * The front camera is assumed at start; shouldMirror follows this flag.
     */
    boolean mIsFrontCamera = true;
    boolean mSimulcastEnabled;
    boolean mAutoMuteRemoteStreamAudio;
    /**
     * Volatile because isDisposing may be read from threads other than the one calling dispose.
     */
    private volatile boolean mDisposing;

    /**
     * Starts the worker thread and initialises WebRTC on it; the observer hears ready() when the
     * factory is made.
     */
    public LivePlayer(Context context, boolean enableHwAcceleration, VideoEncConfig videoEncConfig, CodecSupported videoCodec, LivePlayerObserver observer) {
        mContext = context;
        mVideoEncConfig = videoEncConfig;
        mVideoCodec = videoCodec;
        livePlayerObserver = observer;
        // Made on the calling thread before any task is queued, so getEglBaseCtx works from the
        // start; dispose releases it on the worker.
        rootEglBase = EglBase.create();
        mLocalStream = new LocalStream(this, new LivePlayerLocalStreamObserver(this));
        // The worker is started before the init task is handed to it.
        mExecutor.requestStart();
        mExecutor.execute(new LivePlayerInitTask(this, enableHwAcceleration, context));
    }

    public Executor getExecutor() {
        return mExecutor;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isDisposing() {
        return mDisposing;
    }

    public boolean isPreviewReady() {
        return mLocalStream.isMediaStreamAlive();
    }

    /** Remote audio starts muted, as during a phone call. */
    public boolean isAutoMuteRemoteStreamAudio() {
        return mAutoMuteRemoteStreamAudio;
    }

    public PeerConnectionFactory getPeerConnectionFactory() {
        return peerConnectionFactory;
    }

    public EglBase.Context getEglBaseCtx() {
        return rootEglBase.getEglBaseContext();
    }

    public LocalStream getLocalStream() {
        return mLocalStream;
    }

    public VideoEncConfig getVideoEncConfig() {
        return mVideoEncConfig;
    }

    public CodecSupported getVideoCodec() {
        return mVideoCodec;
    }

    public boolean getSimulcastEnabled() {
        return mSimulcastEnabled;
    }

    boolean shouldMirror() {
        return mIsFrontCamera;
    }

    AudioDeviceModule createJavaAudioDevice() {
        return JavaAudioDeviceModule.builder(mContext).createAudioDeviceModule();
    }

    /**
     * Starts the camera and renders it into the view. Before the factory is ready the request is
     * kept and carried out by LivePlayerInitTask.
     */
    public void startPreview(VideoPlayer view, AsyncTaskEvents events) {
        // View and events are stored even when the request is deferred; a second call before ready
        // replaces the first.
        mPreviewView = view;
        mPreviewEvents = events;
        if (peerConnectionFactory == null) {
            mRestartPreview = true;
            return;
        }
        mRestartPreview = false;
        mExecutor.execute(() -> {
            // init keeps tracks that already exist, so a repeated preview only moves the renderer
            // to the new view.
            mLocalStream.init(true);
            mLocalStream.updateVideoRenderer(view, shouldMirror());
            if (events != null) {
                // init leaves the video track null when there is no camera or no preset selected,
                // and then onError fires.
                if (mLocalStream.getVideoTrack() != null) {
                    events.onFinished();
                } else {
                    events.onError();
                }
            }
        });
    }

    /** The observer hears cameraSwitchDone with the camera now in use. */
    public void switchCamera() {
        mExecutor.execute(mLocalStream::switchCamera);
    }

    /** Publishes the camera in several qualities from the next publish on. */
    public void setSimulcastEnabled(boolean enabled) {
        mSimulcastEnabled = enabled;
    }

    /** Saving the published audio is not supported by this engine; the request is logged. */
    public void toggleAudioSave(boolean enable) {
        LogUtil.v(TAG, "toggleAudioSave: " + enable);
    }

    /** A session's publish broke: the observer is asked to publish that session again. */
    public void noticeAdapterRepublish(String type) {
        if (livePlayerObserver != null) {
            // The session type goes in as the session id; success and reLogin are both false.
            livePlayerObserver.republish(false, false, type);
        }
    }

    /** Writes the raw stats of a peer to the log, under the user number they belong to. */
    public void sendPeerStatsLog(Enums.LogReportType type, ArrayList<StatsReport> reports, String userNumber) {
        LogUtil.i(TAG, type + " stats of user " + userNumber + ": " + reports);
    }

    /**
     * Tells the observer first, then releases the local stream, the factory and the worker thread.
     */
    public void dispose() {
        // Set first, so code checking isDisposing stops scheduling work while the release is still
        // queued.
        mDisposing = true;
        if (livePlayerObserver != null) {
            livePlayerObserver.dispose();
        }
        // Runs on the worker behind the tasks already queued; the stream is released before the
        // factory it came from, and the EGL context last.
        mExecutor.execute(() -> {
            mLocalStream.dispose();
            if (peerConnectionFactory != null) {
                peerConnectionFactory.dispose();
                peerConnectionFactory = null;
            }
            rootEglBase.release();
        });
        mExecutor.requestStop();
    }
}
