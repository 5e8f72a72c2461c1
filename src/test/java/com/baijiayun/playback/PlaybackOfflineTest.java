/*
 * Checks entry into a room from downloaded files: a zero-filled video and a signal package from
 * the PlaybackServer are written into a downloads folder. The first entry unpacks the package
 * under the app's offline folder for room 100. The second entry works with the package deleted,
 * reading the unpacked signals. The third passes plain file paths to PlaybackRoomImpl. After each
 * entry, playAndQuit checks the three-step launch, plays to 4 s and quits, then resets launch and
 * the player for the next entry.
 */
package com.baijiayun.playback;

import static com.baijiayun.livecore.ppt.LiveRoomFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.playback.mocklive.PlaybackRoomImpl;
import com.baijiayun.standin.PlaybackServer;
import com.baijiayun.videoplayer.player.PlayerStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaybackOfflineTest extends PlaybackFixture {

    /**
     * Describes one downloaded file of room 100 by folder and file name; a room is built from one
     * model for the video and one for the signal package.
     */
    static DownloadModel model(File dir, String name) {
        DownloadModel model = new DownloadModel();
        model.roomId = 100;
        model.targetFolder = dir.getPath();
        model.targetName = name;
        return model;
    }

    /** Plays the offline room to its chat at 4 s, then quits. */
    void playAndQuit(PBRoom room) {
        // Offline launch has three steps, where online entry has four.
        assertEquals(Arrays.asList("1/3", "2/3", "3/3", "success"), launch);
        assertTrue(room.isPlayBackOffline());
        waitFor(() -> player.getPlayerStatus() == PlayerStatus.STATE_STARTED);
        // Pausing before the seek holds the position at 4 s, where the chats at 1 s and 4 s make
        // two messages.
        player.pause();
        player.seek(4);
        waitFor(() -> room.getChatVM().getMessageCount() == 2);
        room.quitRoom();
        // Without clearing, the next enter would see the old "success" and return at once. A new
        // player is needed because quitRoom released this one.
        launch.clear();
        newPlayer();
    }

    @Test
    public void entersOfflineFromDownloadModelsAndPathsAndReusesTheUnpackedSignals() throws Exception {
        PlaybackServer.Room recording = record("tk", null);
        File dir = new File(activity.getFilesDir(), "downloads");
        dir.mkdirs();
        // Only the file's existence matters; its length is reported by ShadowMediaPlayer, not read
        // from the bytes.
        Files.write(new File(dir, "100.mp4").toPath(), new byte[1024]);
        File signal = new File(dir, "100.tar.gz");
        api.writePackage(recording, signal);

        playAndQuit(enter(BJYPlayerSDK.newPlayBackRoom(activity, model(dir, "100.mp4"), model(dir, "100.tar.gz"))));
        // Location of the unpacked signals for room 100; it must outlive both the quit and the
        // package.
        File unpacked = new File(activity.getFilesDir(), "baijiayun/playback/offline/100/100/all.json");
        assertTrue(unpacked.exists());

        // the package is gone: the second entry plays from the unpacked signals
        signal.delete();
        playAndQuit(enter(BJYPlayerSDK.newPlayBackRoom(activity, model(dir, "100.mp4"), model(dir, "100.tar.gz"))));
        assertTrue(unpacked.exists());

        api.writePackage(recording, signal);
        // The same entry by file paths instead of DownloadModel objects, with the package written
        // again.
        playAndQuit(enter(new PlaybackRoomImpl(activity, new File(dir, "100.mp4").getPath(), signal.getPath())));
    }
}
