package com.ixtavan.baijiashilian.liveplayer;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.SurfaceView;

import com.ixtavan.baijiashilian.liveplayer.tools.FileLog;
import com.ixtavan.baijiashilian.liveplayer.tools.RtcPhoneListener;

/**
 * The legacy live player: holds the native audio/video engine (RTCPlayer) and the audio manager,
 * follows the audio route (wired headset, Bluetooth) and phone calls, hands the engine's messages
 * to its listener through RtcMessageHandler, and runs the camera that feeds the engine.
 */
public class LivePlayer {

    /** What the engine and the camera report, on the thread that reports it. */
    public interface LivePlayerListener {
        void onAVConnectSuccess(int streamId);

        void onAVConnectFailed(int streamId);

        void onUpserverDisconnect(int streamId);

        void onDownserverDisconnect(int streamId);

        void onAVPlaySuccess(int streamId);

        void onAVPlayFailed(int streamId);

        void onAVPlayLag(int streamId, int lagTip);

        void onAVPlaySwitch(int streamId);

        void onStreamVideoSizeChanged(int streamId, int width, int height);

        void onAVAudioData(byte[] data);

        void onAVSpeechLevelReport(int level);

        void onOpenCameraSuccess();

        void onOpenCameraFailed(boolean isHardMode);

        void onOpenAudioRecordSuccess();

        void onOpenAudioRecordFailed(boolean isHardSoftPattern);
    }

    /** The stream whose volume follows the audio route: the voice of the call. */
    static int audioMode = AudioManager.STREAM_VOICE_CALL;
    /**
     * Static: each new LivePlayer replaces the engine of the one before, and every instance then
     * uses the newest engine.
     */
    static RTCPlayer rtcPlayer;
    static long mLastTimeofMsgAVConnectFail;
    static long mLastTimeofMsgUpserverDisconnect;
    static long mLastTimeofMsgDownserverDisconnect;

    final Context context;
    final AudioManager audioManager;
    LivePlayerListener livePlayerListener;
    /**
     * Capture defaults until setVideoCaptureParams: 640×480, 15 fps, 500 kbps.
     */
    int captureVideoWidth = 640;
    int captureVideoHeight = 480;
    int captureVideoMaxFps = 15;
    int captureVideoKbps = 500;
    int caputreVideoKeyFrameInterval = 2;
    int beautyLevel;
    boolean isVideoCapturing;
    int retryCameraCount;
    VideoCapturerAndroid videoCapturer;
    int curCameraId;
    int lastSpeechLevel;
    private final AudioRouteReceiver audioRouteReceiver = new AudioRouteReceiver(this);
    private final BluetoothStateReceiver bluetoothStateReceiver = new BluetoothStateReceiver(this);
    private final RtcPhoneListener phoneListener;

    public LivePlayer(Context context) {
        // Receivers are registered on the application context, so release must unregister them on
        // that same context.
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        rtcPlayer = new RTCPlayer(new RtcMessageHandler(this));
        this.context.registerReceiver(audioRouteReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        this.context.registerReceiver(bluetoothStateReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED));
        phoneListener = new RtcPhoneListener(this.context, new PhoneCallStateListener(this));
        // Started here and stopped only in release.
        phoneListener.start();
    }

    public void setLivePlayerListener(LivePlayerListener listener) {
        livePlayerListener = listener;
    }

    /** Settings of the next capture; the engine gets the rate in bits per second. */
    public void setVideoCaptureParams(int width, int height, int maxFps, int kbps, int keyFrameInterval, int beautyLevel) {
        captureVideoWidth = width;
        captureVideoHeight = height;
        captureVideoMaxFps = maxFps;
        captureVideoKbps = kbps;
        caputreVideoKeyFrameInterval = keyFrameInterval;
        this.beautyLevel = beautyLevel;
    }

    /**
     * Starts the engine's capture and the camera; the camera then reports through
     * LivePlayerCameraEvents and sets the size through CaptureSizeCallback.
     */
    public void startVideoCapture(int cameraId) {
        // Every start begins with no camera retries counted.
        retryCameraCount = 0;
        rtcPlayer.setVideoCaptureCapability(captureVideoWidth, captureVideoHeight, captureVideoMaxFps,
                captureVideoKbps * 1000, caputreVideoKeyFrameInterval);
        rtcPlayer.captureVideoStart();
        videoCapturer = new VideoCapturerAndroid(cameraId, new LivePlayerCameraEvents(this), new CaptureSizeCallback(this));
        isVideoCapturing = true;
        videoCapturer.startCapture(captureVideoWidth, captureVideoHeight, captureVideoMaxFps,
                captureVideoKbps * 1000, beautyLevel, context);
    }

    public void stopVideoCapture() {
        // Stopping twice, or before any start, does nothing. When the flag is set, videoCapturer
        // is set too.
        if (!isVideoCapturing) {
            return;
        }
        isVideoCapturing = false;
        try {
            videoCapturer.stopCapture();
        } catch (InterruptedException e) {
            FileLog.e(LivePlayer.class, "bjyavsdk-liveplayer", e.getLocalizedMessage());
        }
        rtcPlayer.captureVideoStop();
    }

    /** Stops the capture and stops following the audio route and the phone. */
    public void release() {
        // Call once: a second call unregisters receivers that are no longer registered, which
        // throws IllegalArgumentException. The engine isn't released here.
        stopVideoCapture();
        phoneListener.stop();
        context.unregisterReceiver(audioRouteReceiver);
        context.unregisterReceiver(bluetoothStateReceiver);
    }

    /** Sends the microphone and, when video is on, the camera up to the server (ip:port, or a CDN) as the named stream. */
    public void publishAV(int streamId, String streamName, String server, boolean audio, boolean video) {
        rtcPlayer.publish(streamId, streamName, server, audio, video);
    }

    /** Plays the named stream from the server; its video into the view, or its audio only when there is none. */
    public void playAV(int streamId, String streamName, String server, SurfaceView view, boolean lowRate) {
        rtcPlayer.play(streamId, streamName, server, view, lowRate);
    }

    /** Stops a stream sent up or played. */
    public void closeAV(int streamId) {
        rtcPlayer.close(streamId);
    }

    void setAecParameters(int mode, int level, int delay) {
        rtcPlayer.setAecParameters(mode, level, delay);
    }

    public void setOutputMute(boolean mute) {
        rtcPlayer.setOutputMute(mute);
    }

    int getStreamVideoWidth(int streamId) {
        return rtcPlayer.getStreamVideoWidth(streamId);
    }

    int getStreamVideoHeight(int streamId) {
        return rtcPlayer.getStreamVideoHeight(streamId);
    }

    void switchVideoRate(boolean low) {
        rtcPlayer.switchVideoRate(low);
    }
}
