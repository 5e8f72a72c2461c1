/*
 * Runs the BJY_ENGINE_TYPE_BJY engine against a local SignalServer, with an RtcClient in the room
 * as user 102. The engine joins with the server URL given in webrtc_info, publishes and is seen by
 * 102, then subscribes to and plays 102's stream and unpublishes. After dispose it must report
 * nothing for 102's later unpublish. tearDown closes the engine, the client and the server, in
 * that order.
 */
package com.baijiayun.bjyrtcengine;

import static com.baijiayun.bjyrtcengine.EngineEvents.map;
import static org.junit.Assert.*;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcsdk.RtcClient;
import com.baijiayun.rtcserver.SignalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The WebRTC engine in a room of the signalling server stand-in, with a teacher's client in it.
 */
@RunWith(RobolectricTestRunner.class)
public class BJYRtcAdapterTest {
    private final SignalServer server = new SignalServer(4, "sfu-a");
    private final EngineEvents events = new EngineEvents();
    private RtcClient teacher;
    private BJYRtcEngineImpl engine;

    @After
    public void tearDown() throws Exception {
        engine.dispose();
        teacher.close();
        server.stop(1000);
    }

    @Test
    public void joinsPublishesPlaysARemoteUserUnpublishesAndLeaves() throws Exception {
        String url = server.open();
        teacher = new RtcClient(url, "102", "token");
        // Waits until the server has authenticated the client, so that 102 is in the room before
        // the engine joins and publishes.
        teacher.next("token", "authenticated");
        engine = EngineEvents.newEngine();
        engine.setRtcEngineObserver(events);
        assertTrue(engine.initEngine(map("engine_type", BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BJY)));
        events.next("onEngineReady");
        assertEquals(0, engine.joinRoom(map("uid", "101", "roomid", "room1",
                "webrtc_info", map("url", url, "token", "secret-token", "user_number", "n101"))));
        assertEquals(0, events.next("onJoinRoomResult")[0]);

        engine.publish(true, true);
        assertArrayEquals(new Object[]{0, "101"}, events.next("onPublishResult"));
        assertEquals("101", teacher.next("token", "published")[1]);
        assertTrue(engine.isPublished());

        // The client publishes in its own session; the engine reports this as onPublishResult for
        // 102 before the test subscribes to it.
        teacher.session("token").publish(true, true, teacher.task("publish"));
        assertArrayEquals(new Object[]{0, "102"}, events.next("onPublishResult"));
        engine.subscribe("102", true, true, 0);
        assertArrayEquals(new Object[]{0, "102", null}, events.next("onSubscribeResult"));
        assertArrayEquals(new Object[]{"102", 0}, events.next("onRemoteVideoAvailable"));
        engine.play("102", engine.createVideoCanvas(false), 0);
        assertArrayEquals(new Object[]{"102", 0}, events.next("onFirstFrameAvailable"));
        assertArrayEquals(new Object[]{1, "102"}, events.next("onVideoResolution"));
        // The played stream's frames arrive at 640x480 with rotation 0, for session type 0 and
        // user 102.
        assertArrayEquals(new Object[]{640, 480, 0, 0, "102"}, events.next("onFrameResolutionChanged"));

        engine.unpublish();
        assertArrayEquals(new Object[]{0, "101"}, events.next("onUnpublishResult"));
        assertEquals("101", teacher.next("token", "unpublished")[1]);
        assertFalse(engine.isPublished());

        engine.dispose();
        // The client unpublishes after the engine is disposed; the server still sees it, as the
        // next line checks.
        teacher.session("token").unpublish(teacher.task("unpublish"));
        assertEquals("102", teacher.next("token", "unpublished")[1]);
        // Events arrive on other threads, so a short wait lets any late onUnpublishResult land
        // before its absence is checked.
        Thread.sleep(300);
        assertFalse(events.has("onUnpublishResult", 0, "102"));
    }
}
