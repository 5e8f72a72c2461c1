/*
 * Tests SplendidPlayer, which plays through an Android MediaPlayer held in mMediaPlayer.
 * ShadowSplendidPlayer records each message the player sends as a long array of player id, message
 * ordinal and values; for position messages the position is at index 3. setUp clears the events,
 * makes every media source 3000 ms long and ready with no delay, and inits player 7; tearDown
 * uninits it. runUntil lets the player's threads run while moving the main looper's clock, so
 * media time passes only as fast as the test chooses.
 */
package com.baijiayun.player;

import static com.baijiayun.player.SplendidPlayer.PlayerMessage.*;
import static org.junit.Assert.*;

import android.os.Looper;

import com.baijiayun.nativelib.ShadowSplendidPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplendidPlayerTest {

    private SplendidPlayer player;

    @Before
    public void setUp() {
        ShadowSplendidPlayer.events.clear();
        // 3000 ms of media and a zero preparation delay for any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        player = new SplendidPlayer();
        // Id 7 is echoed in every recorded event, which sent() asserts.
        player.media_init(7);
    }

    @After
    public void tearDown() {
        player.media_uninit();
    }

    private List<SplendidPlayer.PlayerMessage> sent() {
        List<SplendidPlayer.PlayerMessage> messages = new ArrayList<>();
        // Maps each event's ordinal at index 1 back to a PlayerMessage, failing if any event
        // carries an id other than 7.
        for (long[] event : ShadowSplendidPlayer.events) {
            assertEquals(7, event[0]);
            messages.add(SplendidPlayer.PlayerMessage.values()[(int) event[1]]);
        }
        return messages;
    }

    /** Lets the player's threads run while the media clock moves on by stepMs each 50 ms. */
    private void runUntil(SplendidPlayer.PlayerMessage message, int stepMs) throws Exception {
        // At most 200 rounds of 50 ms, about 10 s. With stepMs 100, the 3000 ms media needs at
        // least 30 rounds to reach its end; stepMs 0 stops the media clock.
        for (int i = 0; i < 200 && !sent().contains(message); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(stepMs, TimeUnit.MILLISECONDS);
        }
        assertTrue(message + " in " + sent(), sent().contains(message));
    }

    private String mediaFile() throws Exception {
        // A 64-byte file so the path exists; its length and duration come from ShadowMediaPlayer.
        File file = File.createTempFile("media", ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        return file.getPath();
    }

    @Test
    public void playsLocalFileToTheEnd() throws Exception {
        player.media_open(mediaFile());
        runUntil(TEA_PLAYER_MESSAGE_END_OF_FILE, 100);

        List<SplendidPlayer.PlayerMessage> sent = sent();
        assertEquals(TEA_PLAYER_MESSAGE_OPEN_SUCCESS, sent.get(0));
        assertEquals(TEA_PLAYER_MESSAGE_END_OF_FILE, sent.get(sent.size() - 1));
        // Positions only grow, and the first one past 0 follows ready-to-play.
        long lastPos = 0;
        // Scans position events in order, each position at index 3, checking they never decrease.
        for (long[] event : ShadowSplendidPlayer.events) {
            if (event[1] == TEA_PLAYER_MESSAGE_MEDIA_CURRENT_POS.ordinal()) {
                assertTrue(event[3] >= lastPos);
                if (lastPos == 0 && event[3] > 0) {
                    // indexOf on arrays matches by identity, so it finds this very event; sent()
                    // has one entry per event, so the same index bounds the messages before it.
                    assertTrue(sent.subList(0, ShadowSplendidPlayer.events.indexOf(event)).contains(TEA_PLAYER_MESSAGE_READY_TO_PLAY));
                }
                lastPos = event[3];
            }
        }
        // Playback must get past 2000 of the 3000 ms.
        assertTrue(lastPos > 2000);
    }

    @Test
    public void missingFileFailsToOpen() throws Exception {
        player.media_open("/no/such/media.mp4");
        // With stepMs 0 the clock does not move; the failure is the only message, and no
        // MediaPlayer is kept.
        runUntil(TEA_PLAYER_MESSAGE_OPEN_FAILED, 0);
        assertEquals(List.of(TEA_PLAYER_MESSAGE_OPEN_FAILED), sent());
        assertNull(player.mMediaPlayer);
    }

    @Test
    public void reopensWhilePlaying() throws Exception {
        player.media_open(mediaFile());
        runUntil(TEA_PLAYER_MESSAGE_READY_TO_PLAY, 10);
        // as on a device, a call in a state that does not take it throws
        shadowOf(player.mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Clearing the events makes the waits below look only at the second open's messages.
        ShadowSplendidPlayer.events.clear();
        player.media_open(mediaFile());
        runUntil(TEA_PLAYER_MESSAGE_OPEN_SUCCESS, 10);
        runUntil(TEA_PLAYER_MESSAGE_MEDIA_CURRENT_POS, 10);
        assertFalse(sent().contains(TEA_PLAYER_MESSAGE_OPEN_FAILED));
    }

    @Test
    public void stallBuffersAndResumes() throws Exception {
        player.media_open(mediaFile());
        runUntil(TEA_PLAYER_MESSAGE_MEDIA_CURRENT_POS, 10);
        // stepMs 0 holds the media clock, so playback stalls and buffering is expected to start.
        runUntil(TEA_PLAYER_MESSAGE_BUFFERING_START, 0);
        ShadowSplendidPlayer.events.clear();
        // Once the clock moves again, READY_TO_PLAY must be the first message after the stall.
        runUntil(TEA_PLAYER_MESSAGE_READY_TO_PLAY, 10);
        assertEquals(TEA_PLAYER_MESSAGE_READY_TO_PLAY, sent().get(0));
    }

    @Test
    public void pauseSeekStopAndClose() throws Exception {
        player.media_open(mediaFile());
        runUntil(TEA_PLAYER_MESSAGE_READY_TO_PLAY, 10);

        assertTrue(player.media_pause());
        assertFalse(player.media_isPlaying());
        int paused = player.media_get_current_playpos();
        // 500 ms of clock time pass while paused, and the position must not change.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(paused, player.media_get_current_playpos());

        ShadowSplendidPlayer.events.clear();
        // The seek sends only BUFFERING_START at once; running the looper then resumes play at or
        // past 2000 ms.
        player.media_seek_to(2000);
        assertEquals(List.of(TEA_PLAYER_MESSAGE_BUFFERING_START), sent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.media_isPlaying());
        assertTrue(player.media_get_current_playpos() >= 2000);

        assertTrue(player.media_stop());
        assertEquals(TEA_PLAYER_MESSAGE_CLOSE_SUCCESS, sent().get(sent().size() - 1));
        assertTrue(player.media_close());
        assertNull(player.mMediaPlayer);
        // After close, with no MediaPlayer left, the position reads -1.
        assertEquals(-1, player.media_get_current_playpos());
    }
}
