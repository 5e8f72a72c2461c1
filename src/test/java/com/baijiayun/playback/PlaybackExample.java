/*
 * Enters an online playback room, plays it, seeks three times and prints chat and page changes as
 * they are replayed. The fixture records a room with token "tk" and supplies the player and the
 * launch log. The chat view model reprints every message on each change, and the PPT interface
 * stores the document list from initDocList so that updatePage can name the page shown. Once
 * playback passes 2 s it pauses, seeks to 5, 7 and 1, and runs the main looper after each seek so
 * that replayed events get printed.
 */
package com.baijiayun.playback;

import static com.baijiayun.livecore.ppt.LiveRoomFixture.waitFor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;
import com.baijiayun.playback.viewmodel.PPTVM;
import com.baijiayun.playback.viewmodel.quiz.DocListModel;
import com.baijiayun.videoplayer.player.PlayerStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** README example: enter an online playback room, play, seek, and print what is replayed when. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackExample extends PlaybackFixture {
    /**
     * initDocList sets this list, and updatePage indexes it by the change's page, so the document
     * list must arrive first.
     */
    List<DocListModel.DocItem> pages;
    /**
     * Holds the last printed label, so a page is printed only when it changes.
     */
    String page;

    void print(String what) {
        // Each line starts with the player's position in seconds.
        System.out.println("at " + player.getCurrentPosition() + " s: " + what);
    }

    @Test
    public void enterPlaySeekAndPrint() {
        record("tk", null);
        PBRoom room = enter(BJYPlayerSDK.newPlayBackRoom(activity, 100, "tk"));
        System.out.println("launch: " + launch);
        room.getChatVM().getObservableOfNotifyDataChange().subscribe(messages -> {
            StringBuilder chat = new StringBuilder("chat");
            for (IMessageModel message : messages) chat.append(" [").append(message.getContent()).append(']');
            print(chat.toString());
        });
        room.newPPTVM(new PPTVM.LPPPTFragmentInterface() {
            public void start() {
            }

            public void initDocList(List<DocListModel.DocItem> docList) {
                pages = docList;
                StringBuilder docs = new StringBuilder("documents");
                for (DocListModel.DocItem item : docList) docs.append(" ").append(item.name).append('#').append(item.page);
                print(docs.toString());
            }

            public void setMaxPage(int maxPage) {
            }

            public void updatePage(LPAnimChangeModel change, boolean isStepChange) {
                String shown = pages.get(change.page).name + "#" + pages.get(change.page).page;
                if (!shown.equals(page)) print("page " + (page = shown));
            }

            public void setPPTShowWay(PBConstants.LPPPTShowWay showWay) {
            }
        }).start();
        waitFor(() -> player.getPlayerStatus() == PlayerStatus.STATE_STARTED);
        waitFor(() -> player.getCurrentPosition() >= 2);
        // The player is paused so that the position stays at each seek target and the equality
        // wait below can match it.
        player.pause();
        // The last target, 1, seeks backwards past both earlier ones.
        for (int to : new int[]{5, 7, 1}) {
            System.out.println("seek to " + to);
            player.seek(to);
            waitFor(() -> player.getCurrentPosition() == to);
            // A hundred rounds of idling, each with a 5 ms sleep, give about half a second of real
            // time for replayed events to post and print.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                SystemClock.sleep(5);
            }
        }
        room.quitRoom();
    }
}
