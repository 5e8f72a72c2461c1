/*
 * Fragment for the online-user panel with three switchable sections: active users and
 * not-yet-active users as grouped expandable lists, and a blacklist as a RecyclerView.
 * setPresenter must run before the view is created, because it builds the three adapters that
 * onCreateView attaches and supplies the presenter that notifyDataChange reads. notifyDataChange
 * copies counts and group lists from the presenter into the section titles and adapters. As the
 * IUserContract for all three adapters, it receives row button actions and forwards them to the
 * presenter.
 */
package com.baijiayun.groupclassui.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.util.LinearLayoutWrapManager;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.imodels.IUserModel;

public class AllOnlineUserListFragment extends Fragment implements IUserContract {

    /**
     * Set by setPresenter and cleared in onDestroy; every action and refresh here reads it.
     */
    OnlineUserPresenter onlineUserPresenter;


    private TextView mTvInteractiveBlacklistCount;//黑名单人数

    private TextView activeUserTextView;
    private LinearLayout activeUserLayout;
    private TextView unActiveUserTextView;
    private LinearLayout unActiveUserLayout;

    private LinearLayout mLlinteractiveClassBlacklist;

    private ImageView mIvInteractiveClassDownIcon;//未上麦用户下拉箭头
    private ImageView mIvInteractiveClassUpIcon;//活跃用户下拉箭头
    private ImageView mIvInteractiveClassBlacklistIcon;//黑名单用户下拉箭头
    private RelativeLayout mRlInteractiveClassBlacklist;//黑名单列表

    private TextView mTvInteractiveRemoveAllBlacklist;//一键解除黑名单
    private RecyclerView mRlvInteractiveClassBlacklist;


    ExpandableListView activeListView;//活跃用户列表
    ExpandableListView unActiveListView;//未上麦用户列表

    private UnActiveGroupExpandAdapter unActiveGroupExpandAdapter;
    private ActiveGroupExpandAdapter activeGroupExpandAdapter;
    private BlockListRecyclerViewAdapter blockListRecyclerViewAdapter;


    /**
     * Android needs a public no-argument constructor to recreate the fragment.
     */
    public AllOnlineUserListFragment() {

    }


    public static AllOnlineUserListFragment newInstance() {
        return new AllOnlineUserListFragment();
    }

    @Override
    public void forbidChat(IUserModel userModel) {
        onlineUserPresenter.forbidChat(userModel);
    }

    @Override
    public void kickUserOut(String userId, String name) {
        // Only the user id reaches the presenter; the name argument is not passed on.
        onlineUserPresenter.kickOutUser(userId);
    }

    /**
     * Can only run after onCreateView, since it writes to the views found there. Each title gets
     * its count through a format string, e.g. getString(R.string.active_user, 5) puts 5 into the
     * active-user title.
     */
    public void notifyDataChange() {
        activeUserTextView.setText(getString(R.string.active_user, onlineUserPresenter.getUpUserCount()));
        unActiveUserTextView.setText(getString(R.string.un_active_user, onlineUserPresenter.getDownUserCount()));
        mTvInteractiveBlacklistCount.setText(getString(R.string.string_blacklist, onlineUserPresenter.getBlockedUserListCount()));

        activeGroupExpandAdapter.setDatas(onlineUserPresenter.getActiveGroupList());
        unActiveGroupExpandAdapter.setDatas(onlineUserPresenter.getUnActiveGroupList());
        // A group with id 0 at the top has its header hidden by the adapter, so it is expanded
        // here to keep its users visible without a tap.
        LPGroupItem group = (LPGroupItem) activeGroupExpandAdapter.getGroup(0);
        if (group != null && group.id == 0) {
            activeListView.expandGroup(0);
        }
        group = (LPGroupItem) unActiveGroupExpandAdapter.getGroup(0);
        if (group != null && group.id == 0) {
            unActiveListView.expandGroup(0);
        }

        // The block-list adapter reads from the presenter directly, so a notify is all it needs.
        blockListRecyclerViewAdapter.notifyDataSetChanged();
        // The remove-all button is switched only for teachers and assistants, shown only when at
        // least one user is blocked; for other users it keeps its inflated visibility.
        if (onlineUserPresenter.isTeacherOrAssistant()) {
            if (onlineUserPresenter.getBlockedUserListCount() == 0) {
                mTvInteractiveRemoveAllBlacklist.setVisibility(View.GONE);
            } else {
                mTvInteractiveRemoveAllBlacklist.setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.interactive_fragment_online_list, container, false);

        Context context = root.getContext();
        activeUserTextView = root.findViewById(R.id.interactive_class_online_up_text);
        unActiveUserTextView = root.findViewById(R.id.interactive_class_online_down_text);
        mIvInteractiveClassUpIcon = root.findViewById(R.id.iv_interactive_class_up_icon);
        activeListView = root.findViewById(R.id.active_listview);
        // Uses the adapter made in setPresenter, which must already have been called.
        activeListView.setAdapter(activeGroupExpandAdapter);
        activeUserLayout = root.findViewById(R.id.interactive_class_active_user_button);
        unActiveUserLayout = root.findViewById(R.id.interactive_class_un_active_user_button);
        mIvInteractiveClassDownIcon = root.findViewById(R.id.iv_interactive_class_down_icon);
        unActiveListView = root.findViewById(R.id.unactive_listview);
        unActiveListView.setAdapter(unActiveGroupExpandAdapter);
        // Works as an accordion: expanding a group with a nonzero id collapses every other group
        // with a nonzero id and leaves the id-0 group alone. It then asks the presenter to update
        // that group's info. For example, with group ids [0, 3, 7], expanding id 7 collapses
        // position 1 while position 0 stays open.
        activeListView.setOnGroupExpandListener(groupPosition -> {
            Object object = activeGroupExpandAdapter.getGroup(groupPosition);
            if (object == null) return;
            LPGroupItem item = (LPGroupItem) object;
            if (item.id == 0) return;
            for (int i = 0; i < activeGroupExpandAdapter.getGroupCount(); i++) {
                LPGroupItem li = (LPGroupItem) activeGroupExpandAdapter.getGroup(i);
                if (i != groupPosition && li != null && li.id != 0) {
                    activeListView.collapseGroup(i);
                }
            }
            onlineUserPresenter.updateGroupInfo(item.id);
        });

        // Same accordion rule for the not-yet-active list.
        unActiveListView.setOnGroupExpandListener(groupPosition -> {
            Object object = unActiveGroupExpandAdapter.getGroup(groupPosition);
            if (object == null) return;
            LPGroupItem item = (LPGroupItem) object;

            if (item.id == 0) return;
            for (int i = 0; i < unActiveGroupExpandAdapter.getGroupCount(); i++) {
                LPGroupItem li = (LPGroupItem) unActiveGroupExpandAdapter.getGroup(i);
                if (i != groupPosition && li != null && li.id != 0) {
                    unActiveListView.collapseGroup(i);
                }
            }
            onlineUserPresenter.updateGroupInfo(item.id);
        });
        // Each list gets its own scroll listener, built with this fragment.
        activeListView.setOnScrollListener(new ActiveUserScrollListener(this));
        unActiveListView.setOnScrollListener(new UnActiveUserScrollListener(this));

        mLlinteractiveClassBlacklist = root.findViewById(R.id.ll_interactive_class_blacklist);


        mTvInteractiveBlacklistCount = root.findViewById(R.id.tv_interactive_online_titsle);
        mRlvInteractiveClassBlacklist = root.findViewById(R.id.rlv_interactive_class_blacklist);
        mRlInteractiveClassBlacklist = root.findViewById(R.id.rl_interactive_class_blacklist);

        mIvInteractiveClassBlacklistIcon = root.findViewById(R.id.iv_interactive_class_blacklist_icon);
        mTvInteractiveRemoveAllBlacklist = root.findViewById(R.id.tv_interactive_remove_all_blacklist);

        mRlvInteractiveClassBlacklist.setLayoutManager(new LinearLayoutWrapManager(context));
        mRlvInteractiveClassBlacklist.setAdapter(blockListRecyclerViewAdapter);


        // The blacklist entry is hidden for users who are neither teacher nor assistant.
        if (!onlineUserPresenter.isTeacherOrAssistant()) {
            mLlinteractiveClassBlacklist.setVisibility(View.GONE);
        }
        // The three section headers act as tabs. Each click shows its own section, hides the other
        // two, and sets its arrow to the open drawable and the other two to the closed one.
        activeUserLayout.setOnClickListener(v -> {
            activeListView.setVisibility(View.VISIBLE);
            unActiveListView.setVisibility(View.GONE);
            mRlInteractiveClassBlacklist.setVisibility(View.GONE);
            mIvInteractiveClassUpIcon.setImageDrawable(getResources().getDrawable(R.drawable.iv_gc_online_user_open));
            mIvInteractiveClassDownIcon.setImageDrawable(getResources().getDrawable(R.drawable.iv_gc_online_user_close));
            mIvInteractiveClassBlacklistIcon.setImageDrawable(getResources().getDrawable(R.drawable.iv_gc_online_user_close));
        });
        unActiveUserLayout.setOnClickListener(v -> {
            activeListView.setVisibility(View.GONE);
            unActiveListView.setVisibility(View.VISIBLE);
            mRlInteractiveClassBlacklist.setVisibility(View.GONE);

            mIvInteractiveClassUpIcon.setImageDrawable(getResources().getDrawable(R.drawable.iv_gc_online_user_close));
            mIvInteractiveClassDownIcon.setImageDrawable(getResources().getDrawable(R.drawable.iv_gc_online_user_open));
            mIvInteractiveClassBlacklistIcon.setImageDrawable(getResources().getDrawable(R.drawable.iv_gc_online_user_close));
        });
        mLlinteractiveClassBlacklist.setOnClickListener(v -> {
            activeListView.setVisibility(View.GONE);
            unActiveListView.setVisibility(View.GONE);
            mRlInteractiveClassBlacklist.setVisibility(View.VISIBLE);

            mIvInteractiveClassUpIcon.setImageDrawable(getResources().getDrawable(R.drawable.iv_gc_online_user_close));
            mIvInteractiveClassDownIcon.setImageDrawable(getResources().getDrawable(R.drawable.iv_gc_online_user_close));
            mIvInteractiveClassBlacklistIcon.setImageDrawable(getResources().getDrawable(R.drawable.iv_gc_online_user_open));
        });
        // Remove-all is handed to the presenter's UI flow.
        mTvInteractiveRemoveAllBlacklist.setOnClickListener(v -> {
            onlineUserPresenter.showBlockedUserFreeAllUI();
        });

        // Fills every view once as soon as it exists.
        notifyDataChange();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the fragment's reference is dropped; the adapters made in setPresenter keep their
        // own.
        onlineUserPresenter = null;
    }

    /**
     * Each call builds fresh adapters. Calling it after onCreateView would leave the list views
     * bound to the old adapters while notifyDataChange feeds the new ones.
     */
    public void setPresenter(OnlineUserPresenter presenter) {
        this.onlineUserPresenter = presenter;
        blockListRecyclerViewAdapter = new BlockListRecyclerViewAdapter(onlineUserPresenter, this);
        activeGroupExpandAdapter = new ActiveGroupExpandAdapter(onlineUserPresenter, this);
        unActiveGroupExpandAdapter = new UnActiveGroupExpandAdapter(onlineUserPresenter, this);
    }

    /**
     * Shows the active list and hides the inactive one; the blacklist section and the arrow icons
     * are left as they were.
     */
    public void showActiveUser() {
        activeListView.setVisibility(View.VISIBLE);
        unActiveListView.setVisibility(View.GONE);
    }

    @Override
    public void unForbidChat(IUserModel userModel) {
        onlineUserPresenter.unForbidChat(userModel);
    }

    @Override
    public void upOrDownSeatContainer(IUserModel userModel, boolean up) {
        // The up flag is passed through unchanged: true puts the user on a seat, false takes them
        // down.
        onlineUserPresenter.upOrDownFromSeatContainer(userModel, up);
    }
}
