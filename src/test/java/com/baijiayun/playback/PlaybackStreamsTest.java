/*
 * Subscribes to the room's video status, announcement, broadcast, user count and answer-sheet
 * streams and checks what each emits as seeks move through the recording. Answer-sheet ids go into
 * the same list as broadcast keys. A seek to 3 s checks the state before the broadcast at 5 s, and
 * a seek to 8 s checks the state after the student leaves.
 */
package com.baijiayun.playback;

import static com.baijiayun.livecore.ppt.LiveRoomFixture.waitFor;
import static org.junit.Assert.assertEquals;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.videoplayer.player.PlayerStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaybackStreamsTest extends PlaybackFixture {

    /**
     * Returns null for an empty list, so waits compare with a constant's equals and never index an
     * empty list.
     */
    static <T> T last(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    @Test
    public void roomQueriesAndStreamsFollowTheSignals() {
        record("tk", null);
        PBRoom room = enter(BJYPlayerSDK.newPlayBackRoom(activity, 100, "tk"));
        assertEquals(100, room.getRoomId());
        assertEquals("tk", room.getRoomToken());
        List<Boolean> video = new CopyOnWriteArrayList<>();
        List<String> notices = new CopyOnWriteArrayList<>();
        List<String> broadcasts = new CopyOnWriteArrayList<>();
        List<Integer> users = new CopyOnWriteArrayList<>();
        // Subscriptions are made before playback starts so no early emission is missed.
        room.getObservableOfVideoStatus().subscribe(video::add);
        room.getObservableOfAnnouncementChange().subscribe(notice -> notices.add(notice.getContent()));
        room.getObservableOfBroadcast().subscribe(kv -> broadcasts.add(kv.key));
        room.getObservableOfUserNumberChange().subscribe(users::add);
        room.getToolBoxVM().getObservableOfAnswerSheetStart().subscribe(sheet -> broadcasts.add(sheet.id));
        waitFor(() -> player.getPlayerStatus() == PlayerStatus.STATE_STARTED);
        player.pause();

        // At 3 s: video on since 2 s, two users since 1 s, the notice from 2 s, and nothing yet
        // from the broadcast or answer sheet at 5 s.
        player.seek(3);
        waitFor(() -> Boolean.TRUE.equals(last(video)) && Integer.valueOf(2).equals(last(users)) && !notices.isEmpty());
        assertEquals("t1", room.getTeacherUser().getUserId());
        assertEquals(Arrays.asList("welcome"), notices);
        assertEquals(0, broadcasts.size());

        // At 8 s: video off since 7 s, the student gone at 8 s leaving one user, and both k and q1
        // emitted at 5 s.
        player.seek(8);
        waitFor(() -> Boolean.FALSE.equals(last(video)) && Integer.valueOf(1).equals(last(users)) && broadcasts.contains("k") && broadcasts.contains("q1"));
        // Right after requestAnnouncement the list is expected to still hold just the one
        // "welcome".
        room.requestAnnouncement();
        assertEquals(Arrays.asList("welcome"), notices);
    }
}
