/*
 * Tests the BJY_ENGINE_TYPE_TENCENT engine in one room with a second TRTCCloud as user 102. The
 * second device's listener records what it sees of the engine's user 101 as strings such as "audio
 * 101 true". setUp starts the engine and joins it as 101 before the second device's listener is
 * set, and tearDown disposes the engine, takes 102 out of the room and runs due looper tasks. The
 * tests cover publish and subscribe events, mutes seen from both sides, encoder sizes picked from
 * levels and sizes, screenshots, lag reports, and a phone call silencing audio until it ends.
 */
package com.baijiayun.bjyrtcengine;

import static com.baijiayun.bjyrtcengine.EngineEvents.map;
import static com.baijiayun.bjyrtcengine.EngineEvents.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Tencent engine in a room of the TRTC stand-in, with a teacher's device in the same room.
 */
@RunWith(RobolectricTestRunner.class)
public class TcAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final EngineEvents events = new EngineEvents();
    /**
     * Filled by the second device's listener and drained by teacherHears, which removes each line
     * as it matches.
     */
    private final List<String> teacherHeard = new CopyOnWriteArrayList<>();
    private final TRTCCloud teacher = new TRTCCloud(app);
    private BJYRtcEngineImpl engine;

    @Before
    public void setUp() throws Exception {
        engine = EngineEvents.newEngine();
        engine.setRtcEngineObserver(events);
        assertTrue(engine.initEngine(map("engine_type", BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT, "appId", 1400000001.0, "token", "sig")));
        assertEquals(0, engine.joinRoom(map("uid", "101", "roomid", "r1")));
        assertEquals(0, events.next("onJoinRoomResult")[0]);
        teacher.setListener(new TRTCCloudListener() {
            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                teacherHeard.add("video " + userId + " " + available);
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                teacherHeard.add("audio " + userId + " " + available);
            }

            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                teacherHeard.add("left " + userId);
            }
        });
    }

    @After
    public void tearDown() {
        engine.dispose();
        teacher.exitRoom();
        // Running due looper tasks lets the exits be handled before the next test replaces the
        // engine.
        EngineEvents.idle(Duration.ZERO);
    }

    /** The teacher enters as anchor with camera and microphone, at that frame rate. */
    private void teacherPublishes(int fps) {
        TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
        param.videoFps = fps;
        teacher.setVideoEncoderParam(param);
        // The room id r1 goes in the JSON parameter, the same room the engine joined as 101.
        teacher.enterRoom(new TRTCCloudDef.TRTCParams(1400000001, "102", "sig", -1, "", "{\"strGroupId\":\"r1\"}"), 1);
        teacher.startLocalAudio();
        teacher.startLocalPreview(true, new TXCloudVideoView(app));
        // The engine reports the other device's publish as onPublishResult with session type 0 and
        // uid 102.
        assertArrayEquals(new Object[]{0, "102"}, events.next("onPublishResult"));
    }

    private void teacherHears(String event) {
        // until retries remove, so each expected line is consumed once, and hearing it again needs
        // a new event.
        assertTrue(event + " not in " + teacherHeard, until(() -> teacherHeard.remove(event)));
    }

    private BJYRtcEventObserver.RemoteStreamStats teacherStats() {
        // The report must be about 102, the only remote user in these tests.
        Object[] stats = events.nextReport("onRemoteStreamStats");
        assertEquals("102", stats[0]);
        return (BJYRtcEventObserver.RemoteStreamStats) stats[1];
    }

    private BJYRtcEventObserver.LocalStreamStats localStats() {
        return (BJYRtcEventObserver.LocalStreamStats) events.nextReport("onLocalStreamStats")[0];
    }

    @Test
    public void roomEventsAreToldToTheObserver() {
        teacherPublishes(15);
        engine.subscribe("102", true, true, 0);
        assertArrayEquals(new Object[]{0, "102", null}, events.next("onSubscribeResult"));
        assertArrayEquals(new Object[]{"102", 0}, events.next("onRemoteVideoAvailable"));
        assertArrayEquals(new Object[]{"102", 0}, events.next("onFirstFrameAvailable"));
        BJYRtcEventObserver.RemoteStreamStats stats = teacherStats();
        // 15 is the frame rate 102 encodes with; 48 is the received audio bitrate the engine
        // reports for 102's stream.
        assertEquals(15, stats.fps);
        assertEquals(48, stats.receivedAudioBitrate);
        assertEquals(BJYRtcCommon.BJYSessionType.BJY_SESSION_CAMERA_MASTER, stats.sessType);
        assertArrayEquals(new Object[]{640, 360, 0, 0, "102"}, events.next("onFrameResolutionChanged"));

        engine.startPreview(engine.createVideoCanvas(true));
        engine.publish(true, true);
        assertArrayEquals(new Object[]{0, "101"}, events.next("onPublishResult"));
        teacherHears("video 101 true");
        teacherHears("audio 101 true");
        assertTrue(engine.isPublished());
        engine.unpublish();
        assertArrayEquals(new Object[]{0, "101"}, events.next("onUnpublishResult"));
        teacherHears("left 101");
        // After unpublish none of published, audio attached or video attached may still be true.
        assertFalse(engine.isPublished() || engine.isAudioAttached() || engine.isVideoAttached());

        teacher.exitRoom();
        // The other device leaving is reported as its unpublish, with session type 0.
        assertArrayEquals(new Object[]{0, "102"}, events.next("onUnpublishResult"));
    }

    @Test
    public void mutesReachTheStreamsAndDisposeLeaves() {
        teacherPublishes(15);
        engine.subscribe("102", true, true, 0);
        engine.startPreview(engine.createVideoCanvas(true));
        engine.publish(true, true);
        teacherHears("audio 101 true");

        // Both mutes act on what the engine receives: 102's stats then show zero audio bitrate and
        // zero frames.
        engine.muteRemoteAudio("102", true, 0);
        engine.muteRemoteVideo("102", true, 0);
        BJYRtcEventObserver.RemoteStreamStats stats = teacherStats();
        assertEquals(0, stats.receivedAudioBitrate);
        assertEquals(0, stats.fps);
        engine.muteRemoteVideo("102", false, 0);
        assertEquals(15, teacherStats().fps);
        // After the video is unmuted, muteAllRemoteVideo must stop 102's video again, as the
        // per-user mute did.
        engine.muteAllRemoteVideo(true);
        assertEquals(0, teacherStats().fps);

        engine.muteLocalMic(true);
        teacherHears("audio 101 false");
        engine.muteLocalCamera(true);
        teacherHears("video 101 false");
        // With the camera muted the engine sends no frames, and neither track counts as attached.
        assertEquals(0, localStats().fpsSent);
        assertFalse(engine.isAudioAttached() || engine.isVideoAttached());
        engine.muteLocalCamera(false);
        teacherHears("video 101 true");

        // dispose leaves the room, which the other device sees as 101 leaving.
        engine.dispose();
        teacherHears("left 101");
    }

    @Test
    public void resolutionLevelsAndSizesPickTheEncoderPreset() {
        engine.startPreview(engine.createVideoCanvas(true));
        // Video only: the first argument is audio.
        engine.publish(false, true);
        // Level 2 gives a 1280-wide preset, and the sent frames are 720 high.
        engine.setVideoResolution(2);
        assertEquals(1280, engine.getVideoResolution().width);
        assertEquals(720, localStats().height);
        engine.setVideoResolution(960, 540);
        assertEquals(960, localStats().width);
        // 960x540 and 160x160 are kept as asked; 100x100 is raised to 160 wide, sent at 15 fps.
        engine.setVideoResolution(160, 160);
        assertEquals(160, localStats().height);
        engine.setVideoResolution(100, 100);
        BJYRtcEventObserver.LocalStreamStats stats = localStats();
        assertEquals(160, stats.width);
        assertEquals(15, stats.fpsSent);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotOfAPlayedStreamIsSavedAsPng() throws Exception {
        teacherPublishes(15);
        engine.subscribe("102", true, true, 0);
        engine.play("102", engine.createVideoCanvas(false), 0);
        engine.saveScreenshot("102", 0);
        Object[] ready = events.next("onScreenshotReady");
        assertEquals("102", ready[0]);
        File png = new File((String) ready[1]);
        // The PNG is written in TXSnapshot under the app's external files directory, at the
        // stream's 640x360.
        assertEquals(new File(app.getExternalFilesDir(null), "TXSnapshot"), png.getParentFile());
        byte[] bytes = Files.readAllBytes(png.toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(640, bitmap.getWidth());
        assertEquals(360, bitmap.getHeight());
    }

    @Test
    public void aStreamBelowTheFrameThresholdLags() {
        engine.setRtcLagConfigs(5, 20, 3, 3);
        teacherPublishes(3);
        engine.subscribe("102", true, true, 0);
        // With 102 sending 3 frames per second, no lag may be reported within the first 4 seconds
        // of looper time, but one must be reported by 6.
        EngineEvents.idle(Duration.ofSeconds(4));
        assertFalse(events.has("onRtcLag", "102"));
        EngineEvents.idle(Duration.ofSeconds(2));
        assertArrayEquals(new Object[]{"102"}, events.next("onRtcLag"));
    }

    @Test
    public void aPhoneCallSilencesTheRoomUntilItEnds() {
        teacherPublishes(15);
        engine.subscribe("102", true, true, 0);
        engine.publish(true, false);
        teacherHears("audio 101 true");

        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Off-hook silences the local microphone, which 102 hears go away, and the audio received
        // from 102 drops to zero.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertArrayEquals(new Object[]{true}, events.next("onPhoneStatus"));
        teacherHears("audio 101 false");
        assertEquals(0, teacherStats().receivedAudioBitrate);

        // Idle brings both back: 102 hears 101's audio again, and 48 is received from 102 once
        // more.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertArrayEquals(new Object[]{false}, events.next("onPhoneStatus"));
        teacherHears("audio 101 true");
        assertEquals(48, teacherStats().receivedAudioBitrate);
    }
}
