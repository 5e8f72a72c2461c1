/*
 * Checks the player view's UI components with synthetic touches and clicks. The controller bar
 * hides after idle time and returns on a tap, and a seek-bar touch seeks only a short delay after
 * release. The subtitle menu lists the tracks and checks the chosen one. touch sends a
 * single-pointer event at the vertical middle of a view, and assertChecked requires the check icon
 * visible on exactly the given row.
 */
package com.baijiayun.videoplayer;

import static com.baijiayun.livecore.ppt.LiveRoomFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.videoplayer.player.PlayerType;
import com.baijiayun.videoplayer.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ComponentTest extends VideoPlayerFixture {

    /**
     * Down and up at the same x make a tap at that point; the event is recycled after dispatch.
     */
    static void touch(View target, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, target.getHeight() / 2f, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void controllerHidesShowsOnTapAndSeeksAfterRelease() {
        newPlayer(PlayerType.IJKPlayer);
        playVideo7();
        View bottom = view.findViewById(R.id.controller_bottom_container);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // 5.5 s without input hides the bottom bar.
        idle(5_500);
        assertEquals(View.GONE, bottom.getVisibility());
        View gesture = view.getComponent("gesture_component").getView();
        touch(gesture, MotionEvent.ACTION_DOWN, 100);
        touch(gesture, MotionEvent.ACTION_UP, 100);
        idle(400);
        assertEquals(View.VISIBLE, bottom.getVisibility());

        List<Integer> seeks = new CopyOnWriteArrayList<>();
        player.addOnSeekCompleteListener(() -> seeks.add(player.getCurrentPosition()));
        SeekBar seekBar = view.findViewById(R.id.controller_seek_bar);
        // Three quarters along the track inside the padding, about 45 s of the 60 s video,
        // asserted as at least 40.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 0.75f;
        touch(seekBar, MotionEvent.ACTION_DOWN, x);
        touch(seekBar, MotionEvent.ACTION_UP, x);
        // No seek within 250 ms of release; one follows after another 100 ms, at the seek bar's
        // progress.
        idle(250);
        assertTrue(seeks.isEmpty());
        idle(100);
        waitFor(() -> !seeks.isEmpty());
        assertEquals(seekBar.getProgress(), (int) seeks.get(0));
        assertTrue(seeks.get(0) >= 40);
    }

    @Test
    public void subtitleMenuListsTheTracksAndChecksTheChosenOne() {
        newPlayer(PlayerType.IJKPlayer);
        playVideo7();
        View menu = view.getComponent("subtitle_menu_component").getView();
        view.findViewById(R.id.controller_subtitle).performClick();
        idle(100);
        assertEquals(View.VISIBLE, menu.getVisibility());
        RecyclerView list = view.findViewById(R.id.subtitle_list_view);
        // Two tracks, with the first checked by default.
        assertEquals(2, list.getChildCount());
        assertEquals("中文", ((TextView) list.getChildAt(0).findViewById(R.id.subtitle_text_view)).getText().toString());
        assertChecked(list, 0);
        // Picking the second checks it and marks it default in the video info.
        list.getChildAt(1).performClick();
        idle(100);
        assertChecked(list, 1);
        assertTrue(player.getVideoInfo().getSubtitleItemList().get(1).isDefault);
        ((Switch) view.findViewById(R.id.subtitle_switch)).setChecked(false);
        idle(100);
        assertChecked(list, 1);
    }

    @Test
    public void subtitleSwitchBeforePreparedAndTracksWithoutADefault() {
        // Video 8 has one track that is not default, so no row is checked until one is picked.
        server.addVideo(8, "Lesson 8", "low").subtitle("English", "1\n00:00:01,000 --> 00:00:40,000\nHello\n", false);
        newPlayer(PlayerType.IJKPlayer);
        Switch subtitleSwitch = view.findViewById(R.id.subtitle_switch);
        // Toggling before any video is set up must not break the menu later.
        subtitleSwitch.setChecked(false);
        subtitleSwitch.setChecked(true);
        player.setupOnlineVideoWithId(8, server.token(8));
        waitStarted();
        view.findViewById(R.id.controller_subtitle).performClick();
        idle(100);
        RecyclerView list = view.findViewById(R.id.subtitle_list_view);
        assertChecked(list, -1);
        list.getChildAt(0).performClick();
        idle(100);
        assertChecked(list, 0);
    }

    /**
     * A row of -1 expects every check icon INVISIBLE.
     */
    static void assertChecked(RecyclerView list, int row) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView check = list.getChildAt(i).findViewById(R.id.subtitle_check_iv);
            assertEquals(i == row ? View.VISIBLE : View.INVISIBLE, check.getVisibility());
        }
    }
}
