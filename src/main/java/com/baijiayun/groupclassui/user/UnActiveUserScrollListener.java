/*
 * Scroll listener for the fragment's unactive user list that asks the fragment's presenter to load
 * more users once scrolling stops with that list's last row showing.
 */
package com.baijiayun.groupclassui.user;

import android.widget.AbsListView;

class UnActiveUserScrollListener implements AbsListView.OnScrollListener {

    final AllOnlineUserListFragment fragment;

    UnActiveUserScrollListener(AllOnlineUserListFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == fragment.unActiveListView.getCount() - 1) {
            // Paging needs more than ten rows; with 11 rows, coming to rest with position 10
            // visible triggers it.
            if (fragment.unActiveListView.getCount() > 10) {
                fragment.onlineUserPresenter.loadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
