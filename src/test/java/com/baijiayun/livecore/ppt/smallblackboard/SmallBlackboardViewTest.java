/*
 * Drives a small blackboard view through its layers and records each page it reports as
 * "position:layer". The test builds the view with a recording callback, a max page, the
 * placeholder drawable and four layers, and puts its view on screen at 800 by 600. It then turns
 * pages with two swipes and with nextPage and prePage, and checks the whole sequence of reports at
 * the end.
 */
package com.baijiayun.livecore.ppt.smallblackboard;

import static com.baijiayun.livecore.ppt.LiveRoomFixture.newActivity;
import static com.baijiayun.livecore.ppt.LiveRoomFixture.onScreen;
import static com.baijiayun.livecore.ppt.LiveRoomFixture.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baijiayun.livecore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmallBlackboardViewTest {

    @Test
    public void pagesByLayerTurnByCallAndBySwipeUpToTheMaxPage() {
        Activity activity = newActivity();
        List<String> pages = new ArrayList<>();
        SmallBlackboardView board = new SmallBlackboardView(activity, (position, layer) -> pages.add(position + ":" + layer));
        board.setMaxPage(1);
        board.initViewpager(R.drawable.live_bg_ppt_place_holder);
        board.initData(List.of("L1", "L2", "L3", "L4"));
        View pager = onScreen(board.getView(), 800, 600);
        // The swipe's x positions, from 700 down to 100, land inside the pager only once layout
        // has made it 800 wide.
        waitFor(() -> pager.getWidth() == 800);
        assertEquals(4, board.getItemCount());

        swipe(pager);
        waitFor(() -> pages.size() == 2);
        swipe(pager);
        // The second swipe and this nextPage call add only one report between them, 2:L3, and
        // prePage then steps back to 1:L2.
        board.nextPage();
        board.prePage();
        assertEquals(List.of("0:L1", "1:L2", "2:L3", "1:L2"), pages);
    }

    /** A finger drawn from right to left across the pager. */
    private static void swipe(View pager) {
        long time = SystemClock.uptimeMillis();
        float[] xs = {700, 650, 500, 300, 100};
        // The loop sends six events. Index 0 is ACTION_DOWN at x 700, indexes 1 to 4 are moves to
        // 650, 500, 300 and 100, and index 5 is ACTION_UP, which reuses the last x of 100 through
        // Math.min. Each event is stamped 30 ms after the one before it, so the gesture spans 150
        // ms along y 300.
        for (int i = 0; i <= xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i * 30, action, xs[Math.min(i, xs.length - 1)], 300, 0);
            pager.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
