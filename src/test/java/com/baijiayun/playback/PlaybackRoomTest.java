/*
 * Covers online entry into room 100: the four launch steps and the API and signal requests it
 * makes. It then checks the expression list and how chat, page and shapes follow play and seeks.
 * Last it checks that quitting empties the app's baijiacloud cache folder. A second test enters a
 * room whose record has no partner config and expects the same launch.
 */
package com.baijiayun.playback;

import static com.baijiayun.livecore.ppt.LiveRoomFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.playback.ppt.PPTView;
import com.baijiayun.playback.ppt.WhiteboardView;
import com.baijiayun.videoplayer.player.PlayerStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaybackRoomTest extends PlaybackFixture {

    /**
     * Without a ppt_url the PPTView has just one child, the whiteboard, at index 0.
     */
    static WhiteboardView whiteboard(PPTView ppt) {
        return (WhiteboardView) ppt.getChildAt(0);
    }

    @Test
    public void entersOnlinePlaysSeeksAndCleansItsCacheOnQuit() {
        record("tk", null);
        PBRoom room = enter(BJYPlayerSDK.newPlayBackRoom(activity, 100, "tk"));
        assertEquals(Arrays.asList("1/4", "2/4", "3/4", "4/4", "success"), launch);
        assertTrue(api.requests.containsAll(Arrays.asList("/appapi/playback/getPlayInfo", "/appapi/playback/getExpressionInfo",
                "/signal/100/all.json", "/signal/100/chat_0.json")));
        assertEquals("smile", room.getChatVM().getExpressions().get(0).getKey());
        waitFor(() -> player.getPlayerStatus() == PlayerStatus.STATE_STARTED);
        // playing from 0: the first second's message is replayed
        waitFor(() -> room.getChatVM().getMessageCount() == 1);

        PPTView ppt = new PPTView(activity);
        ppt.attachRoom(room);
        // Four doc items are the whiteboard page plus lesson's three pages.
        waitFor(() -> ppt.getChildCount() == 1 && room.getDocListVM().getDocItems().size() == 4);
        player.pause();
        // At 4 s, lesson page 1 has been current since 3 s with shape sh1 (sh2 belongs to page 2),
        // and both chats are out.
        player.seek(4);
        waitFor(() -> "d1".equals(whiteboard(ppt).getDocId()) && whiteboard(ppt).getPage() == 1
                && whiteboard(ppt).getShapes().size() == 1 && room.getChatVM().getMessageCount() == 2);
        assertEquals("page two", room.getChatVM().getMessage(1).getContent());

        // By 7 s the page changed to 2 at 6 s, where only sh2 lies, so the shape count stays 1.
        player.seek(7);
        waitFor(() -> whiteboard(ppt).getPage() == 2 && whiteboard(ppt).getShapes().size() == 1);
        // Seeking back to 0 undoes later signals: the whiteboard "0" page returns with no shapes,
        // and no chat is due before 1 s.
        player.seek(0);
        waitFor(() -> "0".equals(whiteboard(ppt).getDocId()) && whiteboard(ppt).getShapes().isEmpty()
                && room.getChatVM().getMessageCount() == 0);

        // The cache holds one entry while the room is open and none after quitRoom.
        File cache = new File(activity.getFilesDir(), "baijiacloud");
        assertEquals(1, cache.list().length);
        room.quitRoom();
        assertEquals(0, cache.list().length);
    }

    @Test
    public void entersARoomSentWithoutPartnerSettings() {
        // partnerConfig is set to null on the room record before entering.
        record("tk", null).partnerConfig = null;
        enter(BJYPlayerSDK.newPlayBackRoom(activity, 100, "tk"));
        assertEquals(Arrays.asList("1/4", "2/4", "3/4", "4/4", "success"), launch);
    }
}
