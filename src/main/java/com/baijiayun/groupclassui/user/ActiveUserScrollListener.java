/*
 * Scroll listener for the fragment's active user list that asks the fragment's presenter to load
 * more users once scrolling stops with the last row showing.
 */
package com.baijiayun.groupclassui.user;

import android.widget.AbsListView;

class ActiveUserScrollListener implements AbsListView.OnScrollListener {

    final AllOnlineUserListFragment fragment;

    ActiveUserScrollListener(AllOnlineUserListFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == fragment.activeListView.getCount() - 1) {
            // Lists of ten rows or fewer never trigger paging; with 25 rows, coming to rest with
            // row 24 visible does.
            if (fragment.activeListView.getCount() > 10) {
                fragment.onlineUserPresenter.loadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
