/*
 * Tests how LivePlayer reacts to its surroundings and to the engine it drives through the static
 * LivePlayer.rtcPlayer. It covers audio routing for a wired headset, Bluetooth SCO and phone
 * calls, and how engine messages are forwarded, some of them throttled or deduplicated, to the
 * listener. It also covers camera restarts after errors and the capture size chosen for each
 * orientation. setUp resets the static throttle timestamps, registers a single camera and records
 * each listener callback as a string in heard, so a test can assert the callbacks and their order.
 */
package com.ixtavan.baijiashilian.liveplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    private final List<String> heard = new ArrayList<>();
    private LivePlayer player;

    @Before
    public void setUp() {
        // These timestamps are static; zeroing them keeps a message from an earlier test from
        // suppressing this test's first one.
        LivePlayer.mLastTimeofMsgAVConnectFail = 0;
        LivePlayer.mLastTimeofMsgUpserverDisconnect = 0;
        LivePlayer.mLastTimeofMsgDownserverDisconnect = 0;
        // Only camera 0 exists, so a later start on camera 1 fails.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        player = new LivePlayer(context);
        player.setLivePlayerListener(new LivePlayer.LivePlayerListener() {
            public void onAVConnectSuccess(int id) { heard.add("connect " + id); }
            public void onAVConnectFailed(int id) { heard.add("connectFailed " + id); }
            public void onUpserverDisconnect(int id) { heard.add("upDisconnect " + id); }
            public void onDownserverDisconnect(int id) { heard.add("downDisconnect " + id); }
            public void onAVPlaySuccess(int id) { heard.add("play " + id); }
            public void onAVPlayFailed(int id) { heard.add("playFailed " + id); }
            public void onAVPlayLag(int id, int lag) { heard.add("lag " + id + " " + lag); }
            public void onAVPlaySwitch(int id) { heard.add("switch " + id); }
            public void onStreamVideoSizeChanged(int id, int w, int h) { heard.add("size " + id + " " + w + "x" + h); }
            public void onAVAudioData(byte[] data) { heard.add("audio " + data.length); }
            public void onAVSpeechLevelReport(int level) { heard.add("level " + level); }
            public void onOpenCameraSuccess() { heard.add("cameraOpen"); }
            public void onOpenCameraFailed(boolean hard) { heard.add("cameraFailed " + hard); }
            public void onOpenAudioRecordSuccess() { heard.add("micOpen"); }
            public void onOpenAudioRecordFailed(boolean hard) { heard.add("micFailed " + hard); }
        });
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void wiredHeadsetTurnsTheSpeakerOffAndUnpluggingBackOn() {
        // The volume is set to 5 first so the raised level can be checked: with a maximum of 15,
        // it ends up at (5 + 15) / 2 = 10.
        audio.setStreamVolume(LivePlayer.audioMode, 5, 0);
        audio.setWiredHeadsetOn(true);
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        idle(0);
        assertFalse(audio.isSpeakerphoneOn());
        // With a headset plugged in, the speaker is off and the AEC parameters are {4, 2, 5}; with
        // the speaker on they are {4, 4, 5}.
        assertArrayEquals(new int[]{4, 2, 5}, LivePlayer.rtcPlayer.aecParameters);
        // raised halfway from the user's level to the maximum
        assertEquals((5 + audio.getStreamMaxVolume(LivePlayer.audioMode)) / 2, audio.getStreamVolume(LivePlayer.audioMode));

        // Unplugging puts the audio back on the speaker in MODE_IN_COMMUNICATION.
        audio.setWiredHeadsetOn(false);
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        idle(0);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertArrayEquals(new int[]{4, 4, 5}, LivePlayer.rtcPlayer.aecParameters);
    }

    @Test
    public void bluetoothHeadsetTakesTheAudioOverScoAndDisconnectingGivesItBack() {
        audio.setSpeakerphoneOn(true);
        audio.setBluetoothA2dpOn(true);
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        // Moving audio to Bluetooth is delayed: 2000 ms after the plug broadcast the speaker is
        // still on, and by 2500 ms SCO has taken over.
        idle(2000);
        assertTrue(audio.isSpeakerphoneOn());
        idle(500);
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

        Intent state = new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        // Disconnecting hands the audio back to the speaker without delay.
        context.sendBroadcast(state.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED));
        idle(0);
        assertFalse(audio.isBluetoothScoOn());
        assertTrue(audio.isSpeakerphoneOn());

        // The mode is set to normal first, to show that the reconnect restores
        // MODE_IN_COMMUNICATION itself, within 1 s.
        audio.setMode(AudioManager.MODE_NORMAL);
        context.sendBroadcast(state.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED));
        idle(0);
        assertTrue(audio.isSpeakerphoneOn());
        idle(1000);
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    }

    @Test
    public void phoneCallMutesAndHangingUpRestores() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        audio.setSpeakerphoneOn(false);
        // Output stays muted while the phone rings and while it is off-hook; returning to idle
        // unmutes it and, with no headset, turns the speaker back on.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(LivePlayer.rtcPlayer.outputMute);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(LivePlayer.rtcPlayer.outputMute);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(LivePlayer.rtcPlayer.outputMute);
        assertTrue(audio.isSpeakerphoneOn());

        // With a wired headset plugged in, the same call leaves the speaker off afterwards.
        audio.setWiredHeadsetOn(true);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(LivePlayer.rtcPlayer.outputMute);
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void engineMessagesReachTheListenerOnceWhereThrottled() {
        RTCPlayer engine = LivePlayer.rtcPlayer;
        // Message codes and the callbacks they trigger, as the expected list shows: 100 connect,
        // 101 connect failed, 200 play, 201 play failed, 202 lag (third argument), 203 switch, 110
        // audio bytes, 20 speech level, 500/501 up/down disconnect, 302 camera failed, 301 mic
        // failed.
        engine.sendMessage(100, 1, 0, null);
        engine.sendMessage(101, 1, 0, null);
        // Arrives within the throttle window after connectFailed 1, so it is dropped.
        engine.sendMessage(101, 2, 0, null);
        // Moving the stored time back 1001 ms puts the next 101 outside the window, so
        // "connectFailed 3" gets through.
        LivePlayer.mLastTimeofMsgAVConnectFail -= 1001;
        engine.sendMessage(101, 3, 0, null);
        engine.sendMessage(200, 1, 0, null);
        engine.sendMessage(201, 2, 0, null);
        engine.sendMessage(202, 1, 300, null);
        engine.sendMessage(203, 2, 0, null);
        engine.sendMessage(110, 1, 0, new byte[160]);
        engine.sendMessage(20, 7, 0, null);
        // A repeated level 7 is dropped, but the changed level 3 gets through.
        engine.sendMessage(20, 7, 0, null);
        engine.sendMessage(20, 3, 0, null);
        engine.streamVideoSizeChanged(4, 640, 360);
        engine.sendMessage(500, 1, 0, null);
        // A second 500 or 501 right after the first is dropped, so each disconnect is reported
        // once.
        engine.sendMessage(500, 1, 0, null);
        engine.sendMessage(501, 2, 0, null);
        engine.sendMessage(501, 2, 0, null);
        engine.sendMessage(302, 0, 0, null);
        engine.sendMessage(301, 0, 0, null);
        // An unknown code produces no callback.
        engine.sendMessage(999, 0, 0, null);
        // Code 401 reaches no listener; its third argument sets lowVideoRate, with 0 turning it on
        // and 1 turning it off.
        engine.sendMessage(401, 0, 0, null);
        assertTrue(engine.lowVideoRate);
        engine.sendMessage(401, 0, 1, null);
        assertFalse(engine.lowVideoRate);

        assertEquals(Arrays.asList("connect 1", "connectFailed 1", "connectFailed 3", "play 1", "playFailed 2",
                "lag 1 300", "switch 2", "audio 160", "level 7", "level 3", "size 4 640x360", "upDisconnect 1",
                "downDisconnect 2", "cameraFailed false", "micFailed true"), heard);
    }

    @Test
    public void cameraErrorsRestartTheCaptureUpToTheLimit() throws Exception {
        player.startVideoCapture(0);
        VideoCapturerAndroid camera = player.videoCapturer;
        // With no capture parameters set, the capturer gets 640x480, 15, 500000, 0.
        assertArrayEquals(new int[]{640, 480, 15, 500000, 0}, camera.settings);
        assertEquals(Arrays.asList("cameraOpen"), heard);

        // Error code 1 restarts the capture once; twelve further "server died" errors take starts
        // only to 11, so restarts stop at a limit.
        camera.cameraError(1, "busy");
        assertEquals(1, camera.starts);
        for (int i = 0; i < 12; i++) {
            camera.cameraError(100, "Camera server died");
        }
        assertEquals(11, camera.starts);

        // Stopping the capture ends engine capturing; on a new capture the count starts over, so
        // one error gives starts == 1.
        player.stopVideoCapture();
        assertFalse(LivePlayer.rtcPlayer.capturing);
        player.startVideoCapture(0);
        player.stopVideoCapture();
        player.videoCapturer.cameraError(100, "Camera server died");
        assertEquals(1, player.videoCapturer.starts);

        heard.clear();
        // Camera 1 was never registered, so starting it reports cameraFailed false.
        player.startVideoCapture(1);
        assertEquals(Arrays.asList("cameraFailed false"), heard);
    }

    @Test
    public void captureSizeFollowsTheOrientationAndTheCameraFormat() {
        // In portrait the 640x480 request becomes 360x480, and the bit rate of 800 is passed on as
        // 800000.
        player.setVideoCaptureParams(640, 480, 20, 800, 3, 0);
        player.startVideoCapture(0);
        assertArrayEquals(new int[]{360, 480, 20, 800000, 3}, LivePlayer.rtcPlayer.captureCapability);
        player.stopVideoCapture();

        // Switches the configuration to landscape for the next start, where an 800x600 request
        // comes out as 640x480.
        RuntimeEnvironment.setQualifiers("land");
        player.setVideoCaptureParams(800, 600, 20, 800, 3, 0);
        player.startVideoCapture(0);
        assertArrayEquals(new int[]{640, 480, 20, 800000, 3}, LivePlayer.rtcPlayer.captureCapability);
        assertTrue(LivePlayer.rtcPlayer.capturing);
        assertEquals(3, LivePlayer.rtcPlayer.captureStarts);
    }
}
