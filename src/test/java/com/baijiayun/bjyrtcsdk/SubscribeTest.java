/*
 * Exercises a viewer subscribing to a teacher's camera stream in one room. setUp opens a server,
 * joins viewer 101 and teacher 102, has the teacher publish, waits for the viewer's published
 * notice and registers view for auto play of 102, so every test starts with a stream ready to
 * subscribe to. The subscribe helper runs the subscribe on the viewer's worker thread and expects
 * it on "sfu-a"; tests then drive a media change, unsubscribe, unpublish, a failed media server
 * and a frozen video, each checked through the viewer's and teacher's observer events.
 */
package com.baijiayun.bjyrtcsdk;

import static com.baijiayun.bjyrtcsdk.RtcClient.camera;
import static org.junit.Assert.*;

import com.baijiayun.bjyrtcsdk.Common.BJYRtcStats;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Peer.Subscriber;
import com.baijiayun.bjyrtcsdk.Stream.RemoteStream;
import com.baijiayun.rtcserver.SignalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A second client's stream: its publish notice, subscribing to it, its media change, unsubscribing,
 * its unpublish, a media server going down and a frozen stream, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {
    private final SignalServer server = new SignalServer(4, "sfu-a", "sfu-b");
    private RtcClient viewer;
    private RtcClient teacher;
    private final VideoPlayer view = new VideoPlayer(RuntimeEnvironment.getApplication(), false);

    @Before
    public void setUp() throws Exception {
        String url = server.open();
        viewer = new RtcClient(url, "101", "token");
        teacher = new RtcClient(url, "102", "token");
        viewer.next("token", "authenticated");
        teacher.next("token", "authenticated");
        // The teacher's task onFinished is never awaited; the viewer's published notice confirms
        // the publish.
        teacher.session("token").publish(true, true, teacher.task("publish"));
        Object[] published = viewer.next("token", "published");
        assertEquals(camera(), published[0]);
        assertEquals("102", published[1]);
        viewer.session("token").setAutoPlayConfig("102", view);
    }

    @After
    public void tearDown() throws Exception {
        viewer.close();
        teacher.close();
        server.stop(1000);
    }

    private SFUSession session() {
        return viewer.session("token");
    }

    private RemoteStream subscribe() {
        viewer.onWorker(() -> session().subscribe("102", true, true));
        // subscribed carries the stream type, the user and the media server, and
        // onSubStreamAvailable then hands over the RemoteStream as its second argument.
        assertArrayEquals(new Object[]{camera(), "102", "sfu-a"}, viewer.next("token", "subscribed"));
        Object[] available = viewer.next("token", "onSubStreamAvailable");
        assertEquals("102", available[0]);
        return (RemoteStream) available[1];
    }

    @Test
    public void subscribesToTheRemoteStreamFollowsItsMediaAndDropsIt() throws Exception {
        RemoteStream stream = subscribe();
        assertNotNull(stream.getVideoTrack());
        assertNotNull(stream.getAudioTrack());
        // Auto play happens later on other threads, so the test polls until the entry for 102 no
        // longer needs auto play.
        RtcClient.until(() -> !session().mAutoPlayGroup.get("102").needAutoPlay());
        assertEquals(1, session().getSubscribersSize());

        Subscriber subscriber = session().subscribers.get("102");
        // In the teacher's mediaChanged message video is false and audio is an object; the
        // viewer's subscriber must then show video detached and audio still attached.
        JSONObject props = new JSONObject().put("stream_props", new JSONObject().put("audio", new JSONObject()).put("video", false));
        teacher.router.sendMsg("mediaChanged", props, "token");
        RtcClient.until(() -> !subscriber.getStreamParams().isVideoAttach());
        assertTrue(subscriber.getStreamParams().isAudioAttach());

        // Unsubscribing drops the subscriber and closes its peer connection but keeps 102 among
        // the room's users; only the teacher's unpublish removes it.
        session().unsubscribe("102");
        assertEquals("102", viewer.next("token", "unsubscribed")[1]);
        assertEquals(0, session().getSubscribersSize());
        assertNull(subscriber.getPeerConnection());
        assertTrue(session().isContainsUser("102"));

        teacher.session("token").unpublish(teacher.task("unpublish"));
        assertEquals("102", viewer.next("token", "unpublished")[1]);
        assertFalse(session().isContainsUser("102"));
    }

    @Test
    public void subscribeRefusesUnknownAndSubscribedUsers() {
        // Subscribing to a user not in the room gives E50006, and subscribing again to one already
        // subscribed gives E50005 and leaves the subscriber count at 1.
        viewer.onWorker(() -> session().subscribe("999", true, true));
        assertEquals(Errors.E50006, viewer.next("token", "error")[0]);
        subscribe();
        viewer.onWorker(() -> session().subscribe("102", true, true));
        assertEquals(Errors.E50005, viewer.next("token", "error")[0]);
        assertEquals(1, session().getSubscribersSize());
    }

    @Test
    public void mediaServerDownResubscribesAndAsksThePublisherToRepublish() throws Exception {
        subscribe();
        Subscriber old = session().subscribers.get("102");
        // Taking "sfu-a" down makes the viewer report subscribeFailed for 102 with code -1 and the
        // failed server as its fourth argument, then resubscribe on "sfu-b" with a new Subscriber
        // while the old one's peer connection is closed. The teacher gets publishFailed with -1,
        // and its player observer is asked to republish with false, false and "token".
        server.failServer("sfu-a");

        Object[] failed = viewer.next("token", "subscribeFailed");
        assertEquals("102", failed[0]);
        assertEquals(-1, failed[1]);
        assertEquals("sfu-a", failed[3]);
        assertArrayEquals(new Object[]{camera(), "102", "sfu-b"}, viewer.next("token", "subscribed"));
        assertNotSame(old, session().subscribers.get("102"));
        assertNull(old.getPeerConnection());

        assertEquals(-1, teacher.next("token", "publishFailed")[0]);
        assertArrayEquals(new Object[]{false, false, "token"}, teacher.next("player", "republish"));
    }

    @Test
    public void abnormalUnpublishOfAStreamNotSubscribedIsAnUnpublish() throws Exception {
        // When the server fails before anyone subscribed, the viewer sees only an unpublish and no
        // subscribeFailed.
        server.failServer("sfu-a");
        assertEquals("102", viewer.next("token", "unpublished")[1]);
        assertNull(viewer.find("token", "subscribeFailed"));
    }

    @Test
    public void statsReachTheObserversAndAFrozenStreamMovesToAnotherServer() {
        subscribe();
        // nextAfterReports moves the looper clock one REPORT_PERIOD at a time until remote stats
        // arrive; the stats object is the third argument.
        Object[] stats = viewer.nextAfterReports("token", "onRemoteStreamStats");
        assertEquals("102", stats[0]);
        assertEquals(15, ((BJYRtcStats.SubscriberStats) stats[2]).videoFpsReceived);
        assertArrayEquals(new Object[]{"102", 0, 1}, viewer.next("token", "onNetworkQuality"));
        assertNull(viewer.find("token", "onVideoFreeze"));

        // Disabling the teacher's video track freezes the stream: the viewer reports onVideoFreeze
        // and resubscribes on "sfu-b" with no unsubscribed event, after which the auto-play
        // entry's switch count is 2.
        teacher.player.getLocalStream().getVideoTrack().setEnabled(false);
        assertEquals("102", viewer.nextAfterReports("token", "onVideoFreeze")[0]);
        assertArrayEquals(new Object[]{camera(), "102", "sfu-b"}, viewer.next("token", "subscribed"));
        assertNull(viewer.find("token", "unsubscribed"));
        assertEquals(2, session().mAutoPlayGroup.get("102").getAutoSwitchCount());
    }
}
