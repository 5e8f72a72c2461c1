/*
 * Drives one client's camera publish through its session against a signalling server opened for
 * each test, checking observer events, the offer and answer SDP, the video sender's bitrate
 * limits, a refused publish, and periodic stats with their log output. setUp opens the server,
 * builds a client with one session named "token" and waits for it to authenticate, so every test
 * starts joined. tearDown closes the client, stops the server and turns log writing off. Events
 * are taken through RtcClient.next, which removes each matched event, so asking twice for the same
 * event waits for a second one.
 */
package com.baijiayun.bjyrtcsdk;

import static com.baijiayun.bjyrtcsdk.RtcClient.camera;
import static org.junit.Assert.*;

import com.baijiayun.bjyrtcsdk.Common.BJYRtcStats;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.bjyrtcsdk.Util.LogUtilTest;
import com.baijiayun.rtcserver.SignalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.PeerConnection;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

/**
 * Publishing the local stream against the signalling server and WebRTC stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * The refused-publish test depends on this server: with one client already publishing, a
     * second publish is answered with 403 "The room has 1 publishers already". The first publish
     * is expected on "sfu-a".
     */
    private final SignalServer server = new SignalServer(1, "sfu-a", "sfu-b");
    private String url;
    private RtcClient client;

    @Before
    public void setUp() throws Exception {
        url = server.open();
        client = new RtcClient(url, "101", "token");
        client.next("token", "authenticated");
    }

    @After
    public void tearDown() throws Exception {
        client.close();
        server.stop(1000);
        LogUtil.setIs2Write(false);
    }

    private SFUSession session() {
        return client.session("token");
    }

    @Test
    public void publishSendsOfferAppliesAnswerAndUnpublishes() {
        // The task observer named "publish" records onFinished once the publish completes, and the
        // test waits for it before reading the session's state.
        session().publish(true, true, client.task("publish"));
        client.next("publish", "onFinished");
        // next returns only the arguments after the observer and method names, so index 0 is the
        // first argument of pubServerReceived.
        assertEquals("sfu-a", client.next("token", "pubServerReceived")[0]);
        Object[] published = client.next("token", "published");
        assertEquals(camera(), published[0]);
        assertEquals("101", published[1]);
        assertTrue(session().isPublished());
        assertTrue(session().isContainsUser("101"));
        // The player observer also reports played after a publish, and taking it here checks that
        // it arrives.
        client.next("player", "played");

        PeerConnection connection = session().mPublisher.getPeerConnection();
        String offer = connection.getLocalDescription().description;
        // The offer must list video payload types 96 and 98 and be sendrecv, while the answer must
        // give 96 a start bitrate of 400 and be recvonly; passing the SDP as the assert message
        // prints it on failure.
        assertTrue(offer, offer.contains("m=video 9 UDP/TLS/RTP/SAVPF 96 98\r\n") && offer.contains("a=sendrecv"));
        String answer = connection.getRemoteDescription().description;
        assertTrue(answer, answer.contains("a=fmtp:96 x-google-start-bitrate=400") && answer.contains("a=recvonly"));

        session().unpublish(client.task("unpublish"));
        client.next("unpublish", "onFinished");
        assertEquals("101", client.next("token", "unpublished")[1]);
        assertFalse(session().isPublished());
        assertFalse(session().isContainsUser("101"));
    }

    @Test
    public void bitrateRangeIsAppliedToTheVideoSender() {
        session().publish(true, true, client.task("publish"));
        client.next("publish", "onFinished");

        // The loop keeps the last sender whose track kind is "video"; if there were none, video
        // would stay null and the next line would throw.
        session().updatePublisherBitrateRange();
        RtpSender video = null;
        for (RtpSender sender : session().mPublisher.getPeerConnection().getSenders()) {
            if (sender.track().kind().equals("video")) video = sender;
        }
        RtpParameters.Encoding encoding = video.getParameters().encodings.get(0);
        assertEquals(200_000, (int) encoding.minBitrateBps);
        assertEquals(600_000, (int) encoding.maxBitrateBps);
        assertEquals(15, (int) encoding.maxFramerate);
    }

    @Test
    public void refusedPublishReportsPublishFailedThenTimesOut() throws Exception {
        // Client 102 publishes first and takes the only publisher place; it is closed in finally
        // so its socket and player do not outlive the test.
        RtcClient first = new RtcClient(url, "102", "token");
        try {
            first.next("token", "authenticated");
            first.session("token").publish(true, true, first.task("publish"));
            first.next("publish", "onFinished");

            session().publish(true, true, client.task("publish"));
            // The refused publish reports code 403 with the server's text and never calls
            // onFinished; find is used there instead of next so the check does not wait.
            Object[] failed = client.next("token", "publishFailed");
            assertEquals(403, failed[0]);
            assertEquals("The room has 1 publishers already", failed[1]);
            assertFalse(session().isPublished());
            assertNull(client.find("publish", "onFinished"));

            // Moving the main looper clock on by five seconds lets the refused publish time out,
            // which the session reports as error E20004.
            RtcClient.idle(Duration.ofSeconds(5));
            assertEquals(Errors.E20004, client.next("token", "error")[0]);
        } finally {
            first.close();
        }
    }

    @Test
    public void statsReachTheObserversAndTheLog() throws Exception {
        LogUtilTest.startAfresh(RuntimeEnvironment.getApplication());
        // startAfresh points LogUtil at this test's external files folder, and setAbsPath must
        // succeed to open a log file before the stats can be written to it.
        assertTrue(LogUtil.setAbsPath(System.currentTimeMillis(), "student", "room1"));
        session().enableLogReport(true);
        session().publish(true, true, client.task("publish"));
        client.next("publish", "onFinished");

        client.nextAfterReports("token", "onLocalStreamStats");
        BJYRtcStats.PublisherStats stats = (BJYRtcStats.PublisherStats) client.nextAfterReports("token", "onLocalStreamStats")[1];
        assertEquals(15, stats.videoFpsSent);
        // 15 * 1000 * 8 / 1000 works out to 120.
        assertEquals(15 * 1000 * 8 / 1000, stats.videoBitrateSent);
        assertEquals(0.0, stats.videoPacketsLostRateSent, 0);
        HashMap<?, ?> levels = (HashMap<?, ?>) client.next("token", "onAudioVolumeIndication")[0];
        assertEquals("0", levels.get("0"));
        Object[] quality = client.next("token", "onNetworkQuality");
        assertArrayEquals(new Object[]{"0", 1, 0}, quality);

        // Only the first file in bjyLogFile is read; its stats line names user "n101", the name
        // RtcClient builds by putting "n" before the user id.
        File[] logs = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "bjyLogFile").listFiles();
        String text = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(text.contains("LOG_TYPE_DYNAMIC stats of user n101: [[id: ssrc_"));
    }
}
