/*
 * init makes the microphone track once and, when video is asked for, starts the first camera the
 * Camera1 enumerator lists, at the selected preset's size and frame rate. Camera events go to
 * LocalCameraEventsHandler and switch results go to LocalStreamSwitchHandler; the
 * LocalStreamObserver hears capture start and stop, played, and errors. init, switchCamera and
 * dispose are synchronized on the stream.
 */
package com.baijiayun.bjyrtcsdk.Stream;

import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.LivePlayer;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.bjyrtcsdk.VideoBaseProps;

import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;

/**
 * The local microphone and camera stream that the publisher sends. The camera captures at the
 * selected video preset.
 */
public class LocalStream extends AbstractStream {
    private static final String TAG = "bjyrtc-BJYLocalStream";

    Camera1Enumerator mCameraEnumerator;
    LocalStreamObserver mObserver;
    private CameraVideoCapturer mCapturer;
    private VideoSource mVideoSource;
    private SurfaceTextureHelper mSurfaceTextureHelper;

    public LocalStream(LivePlayer player, LocalStreamObserver observer) {
        super(player, null);
        mObserver = observer;
    }

    @Override
    public void init() {
        init(true);
    }

    /**
     * Makes the MediaStream with the microphone track, and the camera track when video is
     * enabled, unless they are there already.
     */
    public synchronized void init(boolean enableVideo) {
        PeerConnectionFactory factory = mLivePlayer.getPeerConnectionFactory();
        // With no factory, nothing is made and no error reaches the observer.
        if (factory == null) {
            LogUtil.e(TAG, "PeerConnectionFactory is not ready, cannot create the local stream");
            return;
        }
        // The audio part is made only while no stream exists, so later calls keep the same audio
        // track. A later call with video adds the camera if earlier calls had none.
        if (mMediaStream == null) {
            mMediaStream = factory.createLocalMediaStream("BJYLOCAL");
            mAudioTrack = factory.createAudioTrack("BJYLOCALa0", factory.createAudioSource(new MediaConstraints()));
            mMediaStream.addTrack(mAudioTrack);
            setMediaStreamAlive(true);
        }
        if (enableVideo && mVideoTrack == null) {
            startCamera(factory);
        }
    }

    private void startCamera(PeerConnectionFactory factory) {
        mCameraEnumerator = new Camera1Enumerator();
        String[] names = mCameraEnumerator.getDeviceNames();
        // When no camera is found, E11003 is reported and the stream stays audio only.
        if (names.length == 0) {
            LogUtil.e(TAG, "No camera found");
            reportError(Errors.E11003);
            return;
        }
        VideoBaseProps props = mLivePlayer.getVideoEncConfig() == null ? null : mLivePlayer.getVideoEncConfig().getSelectedVideoProp();
        // Unlike the no-camera case, a missing preset reports no error to the observer.
        if (props == null) {
            LogUtil.e(TAG, "No video preset selected, cannot start the camera");
            return;
        }
        mCapturer = mCameraEnumerator.createCapturer(names[0], new LocalCameraEventsHandler(this));
        mVideoSource = factory.createVideoSource(false);
        // Frames are captured onto a surface texture on its own thread that shares the player's
        // root EGL context.
        mSurfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", mLivePlayer.getEglBaseCtx());
        mCapturer.initialize(mSurfaceTextureHelper, mLivePlayer.getContext(), mVideoSource.getCapturerObserver());
        mCapturer.startCapture(props.resolution.width, props.resolution.height, props.frameRate);
        mVideoSource.adaptOutputFormat(props.resolution.width, props.resolution.height, props.frameRate);
        mVideoTrack = factory.createVideoTrack("BJYLOCALv0", mVideoSource);
        mMediaStream.addTrack(mVideoTrack);
        // The observer hears videoCaptureStart and played only once the video track is in the
        // stream.
        if (mObserver != null) {
            mObserver.videoCaptureStart();
            mObserver.played();
        }
    }

    /**
     * The outcome reaches the observer: afterSwitch, or error E11002.
     */
    public synchronized void switchCamera() {
        // Without a running capturer the call does nothing and no callback follows.
        if (mCapturer != null) {
            mCapturer.switchCamera(new LocalStreamSwitchHandler(this));
        }
    }

    public MediaStream getMediaStream() {
        return mMediaStream;
    }

    /**
     * After an unpublish the stream stays, for the preview and the next publish.
     */
    public void unpublished() {
        LogUtil.v(TAG, "Local stream unpublished, alive: " + isMediaStreamAlive());
    }

    void reportError(Errors errors) {
        if (mObserver != null) {
            mObserver.error(errors);
        }
    }

    @Override
    public synchronized void dispose() {
        if (mCapturer != null) {
            try {
                // If the stop is interrupted, the interrupt flag is set again and disposal goes
                // on.
                mCapturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mCapturer.dispose();
            mCapturer = null;
            if (mObserver != null) {
                mObserver.videoCaptureStop();
            }
        }
        // Capture stops before the stream and source are released, and videoCaptureStop is heard
        // only if a capturer had been made.
        closeMediaStream();
        if (mVideoSource != null) {
            mVideoSource.dispose();
            mVideoSource = null;
        }
        if (mSurfaceTextureHelper != null) {
            mSurfaceTextureHelper.dispose();
            mSurfaceTextureHelper = null;
        }
    }
}
