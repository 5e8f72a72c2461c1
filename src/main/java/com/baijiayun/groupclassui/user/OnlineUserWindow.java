/*
 * Builds the users panel: one presenter shared by the hands-up and online-user fragments, a
 * two-page pager whose tabs switch pages and follow the selected page, and a close button. The
 * presenter gets its router and is handed to both fragments before it subscribes, because its
 * handlers refresh those fragments. Students lose the hands-up tab and start on the users page.
 * onDestroy ends the presenter's subscriptions and removes both fragments.
 */
package com.baijiayun.groupclassui.user;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.util.DisplayUtils;
import com.baijiayun.groupclassui.window.BaseWindow;

/**
 * The users window over the classroom: a hands-up tab (teacher and assistant only) and the online
 * users tab. Its close takes it away.
 */
public class OnlineUserWindow extends BaseWindow {
    HandsUpUserListFragment handsUpUserListFragment;
    AllOnlineUserListFragment onlineUserListFragment;
    private final OnlineUserPresenter presenter;
    private final FragmentManager fragmentManager;

    public OnlineUserWindow(Context context) {
        super(context);
        GroupClassActivity activity = (GroupClassActivity) context;
        fragmentManager = activity.getSupportFragmentManager();
        // The cast above requires the context to be a GroupClassActivity, which also supplies the
        // seat container.
        presenter = new OnlineUserPresenter(this, activity.getSeatContainer());
        presenter.setRouter(iRouter);
        handsUpUserListFragment = HandsUpUserListFragment.newInstance();
        handsUpUserListFragment.setPresenter(presenter);
        onlineUserListFragment = AllOnlineUserListFragment.newInstance();
        onlineUserListFragment.setPresenter(presenter);
        presenter.subscribe();

        ViewPager pager = view.findViewById(R.id.online_user_pager);
        pager.setAdapter(new OnlineUserPagerAdapter(this, fragmentManager));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 is hands up and page 1 the users list; only the shown page's tab is
                // selected.
                view.findViewById(R.id.online_user_tab_hands_up).setSelected(position == 0);
                view.findViewById(R.id.online_user_tab_users).setSelected(position == 1);
            }
        });
        $.id(R.id.online_user_tab_hands_up).clicked(v -> pager.setCurrentItem(0));
        $.id(R.id.online_user_tab_users).clicked(v -> pager.setCurrentItem(1));
        $.id(R.id.online_user_close).clicked(v -> onDestroy());
        // Before any page change the hands-up tab starts selected, matching page 0.
        view.findViewById(R.id.online_user_tab_hands_up).setSelected(true);
        if (!presenter.isTeacherOrAssistant()) {
            $.id(R.id.online_user_tab_hands_up).gone();
            pager.setCurrentItem(1);
        }
    }

    @Override
    protected View onCreateView(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.bjy_group_window_online_user, null);
        // 320dp wide, full height, pinned to the end side of its parent frame.
        root.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dip2px(context, 320), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        return root;
    }

    @Override
    public void onDestroy() {
        presenter.destroy();
        if (!fragmentManager.isDestroyed()) {
            // commitNowAllowingStateLoss removes the fragments at once, even after the activity's
            // state was saved. A destroyed manager is skipped because it can no longer run
            // transactions.
            fragmentManager.beginTransaction().remove(handsUpUserListFragment).remove(onlineUserListFragment).commitNowAllowingStateLoss();
        }
        super.onDestroy();
    }
}
