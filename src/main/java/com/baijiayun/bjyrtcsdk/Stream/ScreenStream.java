/*
 * Captures the device screen through WebRTC's ScreenCapturerAndroid and exposes it as a local
 * MediaStream with one video track. init runs initInternal only from INIT or CLOSED. initInternal
 * checks the stored MediaProjection permission result, builds the capture thread, a screencast
 * video source and the capturer, and starts capture at the real display size. It then calls
 * ensureLocalMediaStreamReady to wrap the source in a track. dispose releases everything and sets
 * CLOSED, so init can run again. The permission result lives in static fields shared by every
 * instance.
 */
package com.baijiayun.bjyrtcsdk.Stream;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.LivePlayer;
import com.baijiayun.bjyrtcsdk.Util.Util;

import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;

public class ScreenStream extends AbstractStream {
    private static final String TAG = "bjyrtc-ScreenStream";
    private static final String VIDEO_TRACK_ID = "BJYSCREENv0";

    /**
     * Static, so every ScreenStream checks the same permission result; initInternal needs
     * RESULT_OK here and a non-null Intent below.
     */
    private static int mediaProjectionPermissionResultCode;
    private static Intent mediaProjectionPermissionResultData;

    private STREAM_STATE mState;
    private ScreenCapturerAndroid mCapture;
    private SurfaceTextureHelper surfaceTextureHelper;
    /**
     * True between startCapture and stopCapture, so dispose only stops a capture that was started.
     */
    private boolean mCapturing;
    private VideoSource mVideoSource;

    public ScreenStream(LivePlayer player) {
        super(player, null);
        mState = STREAM_STATE.INIT;
        Log.v(TAG, "ctor" + Util.getThreadInfo());
    }

    /**
     * 初始化本地MediaStream，若已存在MediaStream则先关闭并释放，然后在重新创建。
     * 创建成功后，将创建的VideoTrack添加到MediaStream中。
     */
    private synchronized void ensureLocalMediaStreamReady() {
        // if has MediaStream, then dispose it!
        closeMediaStream();

        if (mLivePlayer == null || mLivePlayer.getPeerConnectionFactory() == null) {
            Log.e(TAG, "LivePlayer or PeerConnectionFactory is null, cannot create media stream etc.");
            return;
        }

        // create new MediaStream
        if (mVideoSource == null) {
            Log.e(TAG, "Video source is null, cannot create video track");
            return;
        }

        // Called only after initInternal has created mVideoSource; the earlier closeMediaStream
        // drops any previous stream before a new one is made.
        mMediaStream = mLivePlayer.getPeerConnectionFactory().createLocalMediaStream("BJYSCREEN");
        if (mMediaStream != null) {
            setMediaStreamAlive(true);

            // create new VideoTrack
            mVideoTrack = mLivePlayer.getPeerConnectionFactory().createVideoTrack(VIDEO_TRACK_ID, mVideoSource);
            if (mVideoTrack != null) {
                mVideoTrack.setEnabled(true); // enable video track
                if (mMediaStream.addTrack(mVideoTrack)) {
                    Log.v(TAG, "Local MediaStream success to add VideoTrack.");
                }
            }
        }
    }

    @Override
    public void init() {
        // CREATING is excluded, so a call made while initInternal is still in progress does
        // nothing.
        if (mState != STREAM_STATE.CREATED && (mState == STREAM_STATE.INIT || mState == STREAM_STATE.CLOSED)) {
            initInternal();
        }
    }

    /**
     * Stops the capture and releases the stream, the video source and the capture thread; init
     * can then start it again.
     */
    @Override
    public void dispose() {
        // Capture is stopped before the capturer is disposed, and the stream is closed before the
        // source its track reads from is disposed; the helper goes last because the capturer was
        // initialized with it.
        if (mCapture != null) {
            if (mCapturing) {
                mCapture.stopCapture();
                mCapturing = false;
            }
            mCapture.dispose();
            mCapture = null;
        }
        closeMediaStream();
        if (mVideoSource != null) {
            mVideoSource.dispose();
            mVideoSource = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
        mState = STREAM_STATE.CLOSED;
    }

    @TargetApi(17)
    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mLivePlayer.getContext().getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics gives the full display size including system bars, for example 1080x2340
        // rather than the smaller app window height.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    @TargetApi(21)
    private void initInternal() {
        if (mediaProjectionPermissionResultCode != Activity.RESULT_OK) {
            Log.e(TAG, "User didn't give permission to capture the screen.");
            reportError(Errors.E11009);
            return;
        }

        if (mediaProjectionPermissionResultData == null) {
            Log.e(TAG, "MediaProjectionPermissionResultData is null, cannot create screen capture object");
            reportError(Errors.E11009);
            return;
        }

        Log.v(TAG, "Screen stream has not been created, create it");

        mState = STREAM_STATE.CREATING;

        try {
            mCapture = new ScreenCapturerAndroid(mediaProjectionPermissionResultData, new ScreenCaptureCallback(this));
            if (mLivePlayer == null || mLivePlayer.getPeerConnectionFactory() == null) {
                Log.e(TAG, "Null pointer object, cannot initialize screen stream");
                return;
            }

            // Creates the capture thread's texture helper on the player's EGL context; the
            // capturer needs it in initialize below.
            surfaceTextureHelper = SurfaceTextureHelper.create("ScreenVideoCaptureThread", mLivePlayer.getEglBaseCtx());
            // true marks the source as screencast content.
            mVideoSource = mLivePlayer.getPeerConnectionFactory().createVideoSource(true);
            mCapture.initialize(surfaceTextureHelper, mLivePlayer.getContext(), mVideoSource.getCapturerObserver());

            DisplayMetrics metrics = getDisplayMetrics();
            mCapture.startCapture(metrics.widthPixels, metrics.heightPixels, 0);
            mCapturing = true;
            // Must follow source creation, since ensureLocalMediaStreamReady returns without a
            // stream when mVideoSource is null.
            ensureLocalMediaStreamReady();
            mState = STREAM_STATE.CREATED;

            Log.v(TAG, "Initialize screen stream done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportError(Errors err) {

    }
}
