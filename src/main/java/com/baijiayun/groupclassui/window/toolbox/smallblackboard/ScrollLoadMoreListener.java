/*
 * Asks the SmallBlackboardWindow for the next page once a list comes to rest scrolled to its last
 * item, unless the window's isLoadMore flag shows a load is already under way.
 */
package com.baijiayun.groupclassui.window.toolbox.smallblackboard;

import android.widget.AbsListView;

class ScrollLoadMoreListener implements AbsListView.OnScrollListener {
    final SmallBlackboardWindow window;

    ScrollLoadMoreListener(SmallBlackboardWindow window) {
        this.window = window;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state counts, so a fling past the end triggers a single call when it
        // stops. An empty list also matches, because both sides are -1.
        if (!window.isLoadMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && (view.getLastVisiblePosition() == view.getCount() - 1)) {
            window.loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
