/*
 * Builds the WebRTC stack for a LivePlayer when run. It initializes PeerConnectionFactory globally
 * with field trials, creates encoder and decoder factories on the player's root EGL context, and
 * builds the factory with a Java audio device. The factories and camera count are stored back into
 * the player's fields. On success it marks the player ready, tells its observer and restarts a
 * pending preview; if the factory comes back null it logs and reports an error instead.
 * rootEglBase must be set on the player before run.
 */
package com.baijiayun.bjyrtcsdk;

import android.content.Context;
import android.util.Log;

import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import java.util.Map;

import org.webrtc.Camera1Enumerator;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCodecInfo;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.voiceengine.WebRtcAudioUtils;

/**
 * Init LivePlayer on Worker Thread
 */
class LivePlayerInitTask implements Runnable {
    final LivePlayer livePlayer;
    final boolean enableHwAcceleration;
    final Context context;


    LivePlayerInitTask(LivePlayer livePlayer, boolean enableHwAcceleration, Context context) {
        this.livePlayer = livePlayer;
        this.enableHwAcceleration = enableHwAcceleration;
        this.context = context;
    }


    @Override
    public void run() {
        LogUtil.d("bjyrtc-LivePlayer", "Initialize WebRTC. Enable video HW acceleration: " + enableHwAcceleration);

        //Mediatek/Intel相关参数
        String fieldtrials = "";
        // Field trials are concatenated in the Name/Group/ form that WebRTC parses, each enabling
        // one trial; initialize must run before any factory is built.
        fieldtrials += "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
        fieldtrials += "WebRTC-MediaTekH264/Enabled/";
        fieldtrials += "WebRTC-MediaTekVP8/Enabled/";
        fieldtrials += "WebRTC-IntelVP8/Enabled/";

        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context)
                .setFieldTrials(fieldtrials)
                .setEnableInternalTracer(true)
                .createInitializationOptions());

        // Both codec factories share the player's root EGL context; the encoder factory enables
        // Intel VP8 and leaves H.264 High profile off.
        livePlayer.encoderFactory = new DefaultVideoEncoderFactory(livePlayer.rootEglBase.getEglBaseContext(), true, false);
        livePlayer.decoderFactory = new DefaultVideoDecoderFactory(livePlayer.rootEglBase.getEglBaseContext());
        VideoCodecInfo[] infos = livePlayer.encoderFactory.getSupportedCodecs();
        for (VideoCodecInfo info : infos) {
            // Logs every supported encoder codec with its params flattened as key:value pairs,
            // each followed by a space; this is for diagnostics only.
            String params = "";
            for (Map.Entry<String, String> param : info.params.entrySet()) {
                params += param.getKey() + ":" + param.getValue() + " ";
            }
            Log.v("bjyrtc-LivePlayer", "DefaultVideoEncoderFactory support: " + info.name + ", " + params);
        }

        PeerConnectionFactory.Options factoryOptions = new PeerConnectionFactory.Options();
        factoryOptions.disableNetworkMonitor = true;

        // 使用WebRTC自带的回声消除
        WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
        AudioDeviceModule adm = livePlayer.createJavaAudioDevice();
        // 记录摄像头数量
        livePlayer.mCameraNum = new Camera1Enumerator().getDeviceNames().length;
        // Create peer connection factory
        livePlayer.peerConnectionFactory = PeerConnectionFactory.builder()
                .setOptions(factoryOptions)
                .setAudioDeviceModule(adm)
                .setVideoEncoderFactory(livePlayer.encoderFactory)
                .setVideoDecoderFactory(livePlayer.decoderFactory)
                .createPeerConnectionFactory();
        // The factory was built with adm, so the local handle is released only after the builder
        // has taken it.
        adm.release();
        if (livePlayer.mEnableNativeDebugLog)
            Logging.enableLogToDebugOutput(Logging.Severity.LS_VERBOSE);

        // On failure the player stays not ready; an observer set is told E11010.
        if (livePlayer.peerConnectionFactory == null) {
            LogUtil.e("bjyrtc-LivePlayer", "Fatal error: failed to create PeerConnectionFactory");
            if (livePlayer.livePlayerObserver != null) {
                livePlayer.livePlayerObserver.error(Errors.E11010);
            }
            return;
        }

        // Readiness is set before ready() so that code reacting to the callback already sees the
        // player as ready.
        livePlayer.mLivePlayReady = true;
        livePlayer.livePlayerObserver.ready();

        // A preview flagged for restart is started again now that the factory exists, using the
        // view and events the player stored.
        if (livePlayer.mRestartPreview && livePlayer.mPreviewView != null) {
            LogUtil.w("bjyrtc-LivePlayer", "PCF ready, restart preview");
            livePlayer.startPreview(livePlayer.mPreviewView, livePlayer.mPreviewEvents);
        }
    }
}
