/*
 * Checks the session life cycle against a signalling server opened for each test: connecting and
 * joining, fetching media servers, a factory that fails to build, a server error, a duplicate
 * login, socket loss and a refused connect, disposing with live peers or a pending handshake, and
 * a separate screen-share session. setUp only opens the server, so each test builds the clients it
 * needs. tearDown closes client only if a test made one; clients made inside a test are closed by
 * that test.
 */
package com.baijiayun.bjyrtcsdk;

import static com.baijiayun.bjyrtcsdk.RtcClient.camera;
import static org.junit.Assert.*;

import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Peer.Publisher;
import com.baijiayun.bjyrtcsdk.Peer.Subscriber;
import com.baijiayun.bjyrtcsdk.Stream.ScreenStream;
import com.baijiayun.rtcserver.SignalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.PeerConnectionFactory;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Connecting, joining, losing the socket, disposing and the screen-share session, against the
 * signalling server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignallingTest {
    /**
     * Unlike PublishTest's server, this one lets both clients in the dispose test publish in one
     * room.
     */
    private final SignalServer server = new SignalServer(4, "sfu-a", "sfu-b");
    private String url;
    private RtcClient client;

    @Before
    public void setUp() throws Exception {
        url = server.open();
    }

    @After
    public void tearDown() throws Exception {
        if (client != null) client.close();
        server.stop(1000);
    }

    @Test
    public void connectsJoinsAndFetchesMediaServers() {
        client = new RtcClient(url, "101", "token");
        client.next("token", "connected");
        client.next("token", "authenticated");
        // The server list arrives as a map whose "sfu" entry is a JSONArray, compared through its
        // JSON text with "sfu-a" first.
        Map<?, ?> servers = (Map<?, ?>) client.next("token", "onGetServersResult")[0];
        assertEquals("[\"sfu-a\",\"sfu-b\"]", ((JSONArray) servers.get("sfu")).toString());
        assertTrue(client.session("token").getmMediaServersAddress().contains("sfu-b"));
        assertTrue(client.router.isWebSocketConnected());
        // The session id is the room name RtcClient joins by default.
        assertEquals("room1", client.session("token").getSessionId());
    }

    @Test
    public void aFailedFactoryLeavesAPlayerWithoutObserverNotReady() {
        // failCreation is static, so it is reset in finally; otherwise every later test in the
        // process would also fail to create a factory.
        PeerConnectionFactory.failCreation = true;
        try {
            LivePlayer player = new LivePlayer(RuntimeEnvironment.getApplication(), true, new BJYVideoEncConfig(),
                    LivePlayer.CodecSupported.VP8, null);
            // With no observer there is no ready event to wait on, so a task queued after
            // construction marks the point at which the test checks that the player never became
            // ready.
            AtomicBoolean ran = new AtomicBoolean();
            player.getExecutor().execute(() -> ran.set(true));
            RtcClient.until(ran::get);
            assertFalse(player.mLivePlayReady);
            player.dispose();
        } finally {
            PeerConnectionFactory.failCreation = false;
        }
    }

    @Test
    public void aServerErrorWithoutMessageIsReported() throws Exception {
        client = new RtcClient(url, "101", "token");
        client.next("token", "authenticated");
        // The error object has a code but no message and is parsed as a reply to "publish"; the
        // session must still report it as Errors.E50006.
        client.session("token").parseMsg(new JSONObject().put("error", new JSONObject().put("code", 50006)), "publish");
        assertEquals(Errors.E50006, client.next("token", "error")[0]);
    }

    @Test
    public void aSecondJoinAsTheSameUserKicksTheFirstOut() {
        client = new RtcClient(url, "101", "token");
        client.next("token", "authenticated");
        // A second client with the same user id 101 authenticates, and the first client then gets
        // onKickout carrying its session name "token".
        RtcClient again = new RtcClient(url, "101", "token");
        try {
            again.next("token", "authenticated");
            assertArrayEquals(new Object[]{"token"}, client.next("token", "onKickout"));
        } finally {
            again.close();
        }
    }

    @Test
    public void socketLossIsReportedAndAFailedConnectIsAnError() throws Exception {
        client = new RtcClient(url, "101", "token");
        client.next("token", "authenticated");
        // Stopping the server from the test drops the client's socket, which it must report as
        // disconnected.
        server.stop(1000);
        client.next("token", "disconnected");
        assertFalse(client.router.isWebSocketConnected());

        // With the server stopped, a new client cannot connect and reports E50002 instead of
        // connected.
        RtcClient refused = new RtcClient(url, "102", "token");
        try {
            assertEquals(Errors.E50002, refused.next("token", "error")[0]);
        } finally {
            refused.close();
        }
    }

    @Test
    public void disposeClosesPeersAndSocketQuietly() throws Exception {
        client = new RtcClient(url, "101", "token");
        RtcClient other = new RtcClient(url, "102", "token");
        other.next("token", "authenticated");
        other.session("token").publish(true, true, other.task("publish"));
        assertEquals("102", client.next("token", "published")[1]);
        client.session("token").publish(true, true, client.task("publish"));
        client.next("publish", "onFinished");
        // subscribe runs on the player's worker thread, where the sessions set up their peers.
        client.onWorker(() -> client.session("token").subscribe("102", true, true));
        client.next("token", "onSubStreamAvailable");
        Publisher publisher = client.session("token").mPublisher;
        Subscriber subscriber = client.session("token").subscribers.get("102");

        // Only the router is disposed here; the player goes later in tearDown. After it, the
        // publisher is back at INIT, both peer connections are gone, the session group is empty
        // and the other client sees 101 unpublished.
        client.router.dispose();
        assertEquals(Publisher.PUBLISH_STATE.INIT, publisher.getPublishState());
        assertNull(publisher.getPeerConnection());
        assertNull(subscriber.getPeerConnection());
        assertTrue(client.router.getSFUSessionGroup().isEmpty());
        assertEquals("101", other.next("token", "unpublished")[1]);
        // After 100 ms of looper time no disconnected event has come, so the deliberate close is
        // not reported as socket loss.
        RtcClient.idle(java.time.Duration.ofMillis(100));
        assertNull(client.find("token", "disconnected"));
        other.close();
    }

    @Test
    public void disposeWhileConnectingClosesTheSocketOnceItConnects() throws Exception {
        // holdHandshakes keeps the connection pending, so dispose runs while the socket is still
        // connecting; once released, the test waits until the server has no connections left.
        server.holdHandshakes();
        client = new RtcClient(url, "101", "token");
        client.router.dispose();
        server.releaseHandshakes();
        RtcClient.until(() -> server.getConnections().isEmpty());
        assertFalse(client.router.isWebSocketConnected());
    }

    @Test
    public void screenSessionJoinsAsItsOwnUserButCapturesNothingWithoutPermission() {
        // Both clients open a camera and a screen session. The screen session reports connected
        // but is not expected to authenticate, and its publish reaches the other client only on
        // its screen session, as BJY_SESSION_SCREEN_SHARE under user "104" rather than "101".
        client = new RtcClient(url, "101", "token", "screen_token");
        RtcClient other = new RtcClient(url, "200", "token", "screen_token");
        client.next("screen_token", "connected");
        client.next("token", "authenticated");
        assertNull(client.find("screen_token", "authenticated"));
        other.next("screen_token", "connected");

        client.session("screen_token").publish(false, true, client.task("screen"));
        client.next("screen", "onFinished");
        assertNotNull(client.player.getLocalStream().getVideoTrack());
        Object[] published = other.next("screen_token", "published");
        assertEquals(Enums.BJYSessionType.BJY_SESSION_SCREEN_SHARE, published[0]);
        assertEquals("104", published[1]);
        assertNull(other.find("token", "published"));

        // A ScreenStream built directly here has no capture permission, so init leaves it with no
        // live stream and no video track.
        ScreenStream screen = new ScreenStream(client.player);
        screen.init();
        assertFalse(screen.isMediaStreamAlive());
        assertNull(screen.getVideoTrack());
        other.close();
    }
}
