package com.baijiayun.groupclassui.window.blackboard;

import android.widget.ScrollView;

/**
 * The teacher's blackboard, once its scrolling stops, tells the room where it is, as a fraction of
 * the scrollable range; the students' blackboards scroll there (BlackImageWindow.initListener).
 */
class ScrollPositionListener implements BlackboardScrollView.ScrollViewListener {
    /** The room broadcast's key of the blackboard's scroll position. */
    static final String KEY = "blackboard_scroll";
    final BlackImageWindow window;

    ScrollPositionListener(BlackImageWindow window) {
        this.window = window;
    }

    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY) {
    }

    @Override
    public void onScrollStopped(float percent) {
        // A board no taller than its view has no range to scroll (NaN or infinite fraction).
        if (window.iRouter == null || Float.isNaN(percent) || Float.isInfinite(percent)) return;
        // The fraction runs from 0 at the top to 1 at the bottom; 0.5 is half the range.
        window.iRouter.getLiveRoom().sendBroadcast(KEY, percent, true);
    }
}
