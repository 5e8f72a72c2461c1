/*
 * Runs a student's live room on the WebRTC engine against a local room server and signalling
 * server, with a second RTC client joining as user 102. Each test resets the engine singleton,
 * enters room 1001 as student s1 through LiveSDK, and records the room's errors. The recorder test
 * publishes and adjusts the student's own camera and microphone, and the player test plays 102's
 * published stream. The reports test checks the volume, loss and quality streams, and the last
 * test checks that engine failures and a lost signalling server reach the room listener. Helpers
 * collect Flowable items into thread-safe lists and step the main looper's clock so that periodic
 * engine reports fire.
 */
package com.baijiayun.livecore.wrapper;

import static com.baijiayun.livecore.context.LiveRoomTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcsdk.RtcClient;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPVideoScreenshot;
import com.baijiayun.livecore.models.LPVideoSizeModel;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;
import com.baijiayun.rtcserver.SignalServer;
import com.baijiayun.standin.RoomServer;

import io.reactivex.Flowable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.webrtc.PeerConnection;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The room's recorder and player on the WebRTC engine: a room entered with LiveSDK on the room
 * server stand-in, whose RTC room on the signalling server stand-in has a teacher's client (102).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveAVTest {
    /**
     * The Robolectric application is used to enter rooms, create views and get the engine.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SignalServer signals = new SignalServer(4, "sfu-a");
    /**
     * The room listener set in enter fills this list, and waitFor reads it in the errors test.
     */
    private final List<LPError> errors = new CopyOnWriteArrayList<>();
    private RoomServer server;
    private LiveRoom room;
    private RtcClient teacher;

    @Before
    public void setUp() throws Exception {
        // The engine as a new process gets it: the singleton of an earlier test is dropped.
        Field instance = BJYRtcEngine.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // A null receiver sets the static field, so the next getInstance builds a new engine.
        instance.set(null, null);
        server = new RoomServer();
        // The room's webrtcUrl points at the signalling server opened for this test.
        server.addRoom(1001, "Math", "t1", "Teacher Li").webrtcUrl = signals.open();
        LiveSDK.customAPIPrefix = "";
        // The SDK's environment suffix becomes the local room server's host, which is the server
        // LiveSDK.enterRoom has to reach.
        LiveSDK.customEnvironmentSuffix = server.host();
    }

    @After
    public void tearDown() throws Exception {
        // The reports test raises these statics, and setting them back to 0 keeps that loss and
        // audio level out of later tests.
        PeerConnection.lossPercent = 0;
        PeerConnection.audioLevel = 0;
        // The null checks cover tests that never entered a room or never made a teacher client.
        if (room != null) room.quitRoom();
        if (teacher != null) teacher.close();
        server.shutdown();
        signals.stop(1000);
    }

    private LiveRoom enter() {
        // A one-element array lets the launch callback hand the room back to this method.
        LiveRoom[] entered = new LiveRoom[1];
        LiveSDK.enterRoom(context, 1001, "s1", "Amy", LPConstants.LPUserType.Student, null, "sign", new LPLaunchListener() {
            public void onLaunchSteps(int step, int totalStep) {}
            // Any launch error fails the test at once.
            public void onLaunchError(LPError error) { fail(error.getMessage()); }
            public void onLaunchSuccess(LiveRoom liveRoom) { entered[0] = liveRoom; }
        });
        waitFor(() -> entered[0] != null);
        // The listener is set after launch succeeds, so only errors raised after entry land in
        // errors.
        entered[0].setOnLiveRoomListener(errors::add);
        return entered[0];
    }

    /** The teacher's client joins the room's RTC room and publishes its camera and microphone. */
    private void teacherPublishes() throws Exception {
        // Signs in to this test's signalling server as user 102 in RTC room 1001, using the token
        // task.
        teacher = new RtcClient("ws://127.0.0.1:" + signals.getPort(), "1001", "102", new String[]{"token"});
        // Each next call names a task and the event expected from it. In the recorder test, index
        // 1 of the returned array holds the publishing user's id.
        teacher.next("token", "authenticated");
        teacher.session("token").publish(true, true, teacher.task("publish"));
        // The method returns only after the publish task reports onFinished, so callers can play
        // 102's stream right away.
        teacher.next("publish", "onFinished");
    }

    /**
     * The subscription lasts for the rest of the test. Items land in a copy-on-write list, so the
     * test thread can read what other threads emit.
     */
    private static <T> List<T> collect(Flowable<T> flowable) {
        List<T> items = new CopyOnWriteArrayList<>();
        flowable.subscribe(items::add);
        return items;
    }

    /**
     * This throws on an empty list, so callers either check for emptiness first or rely on an
     * earlier wait having filled it.
     */
    private static <T> T last(List<T> items) {
        return items.get(items.size() - 1);
    }

    /** Lets the engine's report periods go by until the condition holds. */
    private static void reportsUntil(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 400 rounds with a 10 ms real sleep in each, about 4 s in all. On
        // rounds 0, 20, 40 and so on, the main looper's clock moves 1000 ms, 20 simulated seconds
        // in total, and the other rounds only run what is already due.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i % 20 == 0 ? 1000 : 0));
            Thread.sleep(10);
        }
        // The test fails if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    private static boolean mirrored(View preview) throws Exception {
        // Reads the preview's private eglRenderer field and then that object's private mirror flag
        // by name, so a renamed field makes this helper throw NoSuchFieldException.
        Field renderer = preview.getClass().getDeclaredField("eglRenderer");
        renderer.setAccessible(true);
        Object egl = renderer.get(preview);
        Field mirror = egl.getClass().getDeclaredField("mirror");
        mirror.setAccessible(true);
        return mirror.getBoolean(egl);
    }

    @Test
    public void recorderPublishesAttachesSwitchesMirrorsShootsAndStops() throws Exception {
        // Registers a front camera at id 0 and a back camera at id 1, so getCameraCount later
        // reports 2.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 0 : 1, info);
        }
        room = enter();
        // The teacher only signs in here and does not publish, so its task can observe the
        // student's published and unpublished events.
        teacher = new RtcClient("ws://127.0.0.1:" + signals.getPort(), "1001", "102", new String[]{"token"});
        teacher.next("token", "authenticated");
        LPRecorder recorder = room.getRecorder();
        BJYRtcEngine engine = BJYRtcEngine.getInstance(context);
        // These lists are collected before any attach, so each one holds every camera or
        // microphone state change in order.
        List<Boolean> cameraOn = collect(recorder.getObservableOfCameraOn());
        List<Boolean> micOn = collect(recorder.getObservableOfMicOn());

        LPCameraView cameraView = new LPCameraView(context);
        // The recorder puts its own preview view inside cameraView as the first child.
        recorder.setPreview(cameraView);
        assertSame(cameraView.getChildAt(0), recorder.getPreview());
        recorder.attachAVideo();
        recorder.publish();
        // Blocks until the teacher's task sees the published event, and index 1 of that event is
        // the publisher's user id.
        assertEquals("s1", teacher.next("token", "published")[1]);
        assertTrue(recorder.isPublishing());
        assertTrue(engine.isAudioAttached() && engine.isVideoAttached());
        recorder.detachAVideo();
        assertFalse(engine.isAudioAttached() || engine.isVideoAttached());
        // Only audio comes back, so the mic list gains a third true while the camera list stays at
        // true, false.
        recorder.attachAudio();
        assertTrue(engine.isAudioAttached());
        assertEquals(List.of(true, false), cameraOn);
        assertEquals(List.of(true, false, true), micOn);

        assertEquals(2, recorder.getCameraCount());
        // The orientation flag starts out true. After switchCamera it is polled with waitFor,
        // because the switch completes later.
        assertTrue(recorder.getCameraOrientation());
        recorder.switchCamera();
        waitFor(() -> !recorder.getCameraOrientation());
        recorder.setLocalVideoMirror(true);
        // Mirroring is checked on the renderer's private mirror field.
        assertTrue(mirrored(recorder.getPreview()));
        recorder.setLocalVideoMirror(false);
        assertFalse(mirrored(recorder.getPreview()));

        List<LPConstants.LPResolutionType> definitions = collect(recorder.getObservableOfVideoDefinition());
        // A null return means HIGH was accepted. It is then emitted once and sets the capture
        // resolution to 1280 by 720.
        assertNull(recorder.setCaptureVideoDefinition(LPConstants.LPResolutionType.HIGH));
        assertEquals(List.of(LPConstants.LPResolutionType.HIGH), definitions);
        assertEquals(1280, recorder.getResolution().width);
        assertEquals(720, recorder.getResolution().height);

        List<LPVideoScreenshot> screenshots = collect(recorder.getObservableOfVideoScreenshot());
        // The screenshot arrives later on its observable, tagged with the given user id and backed
        // by a file on disk.
        recorder.takeVideoScreenshot("s1");
        waitFor(() -> !screenshots.isEmpty());
        assertEquals("s1", screenshots.get(0).getUserId());
        assertTrue(new File(screenshots.get(0).getPath()).isFile());

        // The teacher's client sees the stop as an unpublished event for s1.
        recorder.stopPublishing();
        assertEquals("s1", teacher.next("token", "unpublished")[1]);
        assertFalse(recorder.isPublishing());
    }

    @Test
    public void playerPlaysAnotherUsersVideoAndAudioMutesAndCloses() throws Exception {
        room = enter();
        LPPlayer player = room.getPlayer();
        List<String> heard = new CopyOnWriteArrayList<>();
        // Each callback logs its kind and the user id into heard, which the waits below poll.
        player.addPlayerListener(new LPPlayerListener() {
            public void onPlayVideoSuccess(String userId) { heard.add("video " + userId); }
            public void onPlayAudioSuccess(String userId) { heard.add("audio " + userId); }
            public void onPlayClose(String userId) { heard.add("close " + userId); }
            public void onPlayFailed(String userId) { heard.add("failed " + userId); }
            public void onPlayLag(String userId, int lagTip) { heard.add("lag " + userId); }
        });
        List<LPVideoSizeModel> sizes = new CopyOnWriteArrayList<>();
        // Size changes and downlink loss reports are collected before the teacher publishes, so
        // the first reports are kept.
        player.getObservableOfVideoSizeChange().subscribe(sizes::add);
        List<List<BJYRtcEventObserver.RemoteStreamStats>> stats = collect(player.getObservableOfDownLinkLossRate());
        teacherPublishes();

        LPVideoView view = new LPVideoView(context);
        // Playing at LOW first yields a 640-wide video, which both the size stream and
        // getStreamInfo for 102's stream id report.
        player.playVideo("102", view, LPConstants.VideoDefinition.LOW);
        waitFor(() -> heard.containsAll(List.of("video 102", "audio 102")));
        assertTrue(player.isVideoPlaying("102"));
        assertTrue(player.isRemoteAudioAvailable("102") && player.isRemoteVideoAvailable("102"));
        // The player adds exactly one child to the view for the rendered video.
        assertEquals(1, view.getChildCount());
        waitFor(() -> !sizes.isEmpty());
        assertEquals(640, sizes.get(0).width);
        assertEquals(640, player.getStreamInfo(player.getChmUserStream().get("102").streamId).get("width"));

        // The new definition is recorded at once. Replay then restarts 102's video, and because
        // heard was cleared, a fresh video success shows the restart.
        player.changeVideoDefinition("102", LPConstants.VideoDefinition.HIGH);
        assertEquals(LPConstants.VideoDefinition.HIGH, player.getVideoDefinition("102"));
        heard.clear();
        player.replay("102");
        waitFor(() -> heard.contains("video 102"));
        // Replay reuses the view and does not add a second child.
        assertEquals(1, view.getChildCount());

        // Muted, the stream's audio comes no more: the reports have no audio bitrate.
        reportsUntil(() -> !stats.isEmpty() && last(stats).get(0).receivedAudioBitrate > 0);
        player.mute();
        reportsUntil(() -> last(stats).get(0).receivedAudioBitrate == 0);
        player.unMute();
        reportsUntil(() -> last(stats).get(0).receivedAudioBitrate > 0);

        // Switching to audio only takes the video child out of the view and stops video playback.
        player.playAudio("102");
        assertEquals(0, view.getChildCount());
        assertFalse(player.isVideoPlaying("102"));
        // Closing fires onPlayClose and removes 102 from the user stream map.
        player.playAVClose("102");
        waitFor(() -> heard.contains("close 102"));
        assertNull(player.getChmUserStream().get("102"));

        // Audio is played again so the availability flags can be seen turning false when the
        // teacher unpublishes.
        player.playAudio("102");
        waitFor(() -> player.isRemoteAudioAvailable("102"));
        teacher.session("token").unpublish(teacher.task("unpublish"));
        waitFor(() -> !player.isRemoteAudioAvailable("102") && !player.isRemoteVideoAvailable("102"));
    }

    @Test
    public void volumeLossAndNetworkQualityStreamsCarryTheEngineReports() throws Exception {
        // These values are set before entering, so the engine's reports carry 4 percent loss and
        // an audio level of 100 from the first period on.
        PeerConnection.lossPercent = 4;
        PeerConnection.audioLevel = 100;
        room = enter();
        List<List<BJYRtcEventObserver.LocalStreamStats>> collected = new CopyOnWriteArrayList<>();
        // Each stats callback appends a copy of the local stream list, and the final assertion
        // needs at least one non-empty copy.
        room.setOnWebrtcStreamStats(1, (local, remote) -> collected.add(new ArrayList<>(local)));
        teacherPublishes();
        LPRecorder recorder = room.getRecorder();
        LPPlayer player = room.getPlayer();
        List<LPConstants.VolumeLevel> volumes = collect(recorder.getObservableOfVolume());
        List<BJYRtcEventObserver.LocalStreamStats> upLoss = collect(recorder.getObservableOfUpPacketLossRate());
        List<LPConstants.MediaNetworkQuality> upQuality = collect(recorder.getObservableOfNetworkQuality());
        List<LPConstants.VolumeLevel> playedVolumes = collect(player.getObservableOfVolume("102"));
        List<LPConstants.MediaNetworkQuality> downQuality = collect(player.getObservableOfNetworkQuality("102"));
        List<List<BJYRtcEventObserver.RemoteStreamStats>> downLoss = collect(player.getObservableOfDownLinkLossRate());
        // Gives the device one camera so that attachAVideo can open it.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        recorder.attachAVideo();
        recorder.publish();
        player.playVideo("102", new LPVideoView(context));

        // The wait asks for more than one report on each loss stream, so the asserted values come
        // from a later period.
        reportsUntil(() -> upLoss.size() > 1 && downLoss.size() > 1 && !collected.isEmpty());
        // 4 of each 100 audio packets and 1 of each 30 video frames of a report period are lost.
        assertEquals(LPConstants.VolumeLevel.MIDDLE, last(volumes));
        assertEquals(LPConstants.VolumeLevel.MIDDLE, last(playedVolumes));
        assertEquals(4.0, last(upLoss).audioPacketsLostRateSent, 0.01);
        // One lost frame in 30 is 100 / 30, about 3.33 percent, and it is checked to within 0.01
        // on both the upload and the download side.
        assertEquals(100.0 / 30, last(upLoss).videoPacketsLostRateSent, 0.01);
        assertEquals("102", last(downLoss).get(0).uid);
        assertEquals(100.0 / 30, last(downLoss).get(0).receivedVideoLostRate, 0.01);
        // With these losses, both directions rate the network GOOD.
        assertEquals(LPConstants.MediaNetworkQuality.GOOD, last(upQuality));
        assertEquals(LPConstants.MediaNetworkQuality.GOOD, last(downQuality));
        assertFalse(last(collected).isEmpty());
    }

    @Test
    public void engineErrorsAndDisconnectsReachTheRoom() throws Exception {
        room = enter();
        // This device has no camera: the preview's camera fails with 11003.
        room.getRecorder().setPreview(new LPCameraView(context));
        // The engine's camera failure reaches the room listener as an error with code -50.
        waitFor(() -> errors.stream().anyMatch(error -> error.getCode() == -50));

        // After the signalling server stops, an error with code -35 reaches the room.
        signals.stop(1000);
        waitFor(() -> errors.stream().anyMatch(error -> error.getCode() == -35));
        // One more simulated second of main looper time must not bring a second -35 error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, errors.stream().filter(error -> error.getCode() == -35).count());
    }
}
