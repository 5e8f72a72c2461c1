/*
 * Pager adapter with two fixed pages, both fragments held by the owning window: position 0 returns
 * the hands-up list, and any other position, here 1, returns the online user list.
 */
package com.baijiayun.groupclassui.user;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class OnlineUserPagerAdapter extends FragmentPagerAdapter {

    final OnlineUserWindow window;

    OnlineUserPagerAdapter(OnlineUserWindow window, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.window = window;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? window.handsUpUserListFragment : window.onlineUserListFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
