/*
 * Builds the expandable list of active users grouped by LPGroupItem: each group header shows the
 * group's name, its color and an expand arrow, and each child row shows one LPUserModel with an
 * avatar, a name and moderation buttons. setDatas swaps in the group list and refreshes the view.
 * getGroup and getChild return null for positions past the end, and both view builders then hand
 * back the recycled view unchanged. Which buttons a row shows depends on the current user's type,
 * read from the presenter. Button clicks go to the IUserContract listener, which carries out the
 * action.
 */
package com.baijiayun.groupclassui.user;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.baijiahulian.common.cropperv2.uikit.CircleColorView;
import com.bumptech.glide.Glide;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.util.DisplayUtils;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;
import com.baijiayun.livecore.ppt.util.AliCloudImageUtil;
import com.baijiayun.livecore.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ActiveGroupExpandAdapter extends BaseExpandableListAdapter {
    private OnlineUserPresenter presenter;
    private IUserContract listener;
    /**
     * Starts as an empty list so every count is zero before setDatas runs; setDatas then stores
     * the caller's list reference itself.
     */
    private List<LPGroupItem> lpGroupItems;

    public ActiveGroupExpandAdapter(OnlineUserPresenter presenter, IUserContract listener) {
        this.presenter = presenter;
        this.listener = listener;
        lpGroupItems = new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return lpGroupItems.size();
    }

    /**
     * Replaces the whole group list and notifies the view, so every header and row is rebuilt from
     * the new data.
     */
    public void setDatas(List<LPGroupItem> lpGroupItems) {
        this.lpGroupItems = lpGroupItems;
        notifyDataSetChanged();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        LPGroupItem lpGroupItem = (LPGroupItem) getGroup(groupPosition);
        // A missing group, or a group whose userModelList is null, counts as having zero children.
        if (lpGroupItem == null) return 0;
        return lpGroupItem.userModelList == null ? 0 : lpGroupItem.userModelList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Only the upper bound is checked; positions at or past the end give null, which every
        // caller here tests for before casting.
        if (groupPosition >= lpGroupItems.size()) {
            return null;
        }
        return lpGroupItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        LPGroupItem lpGroupItem = (LPGroupItem) getGroup(groupPosition);
        if (lpGroupItem == null) return null;
        // For a non-empty user list, an index at or past its size gives null instead of an
        // IndexOutOfBoundsException.
        if (lpGroupItem.userModelList.size() > 0 && lpGroupItem.userModelList.size() <= childPosition) {
            return null;
        }
        return lpGroupItem.userModelList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        LPGroupItem item = (LPGroupItem) getGroup(groupPosition);
        // A missing group gets id 0, the same id used for the ungrouped bucket.
        if (item == null) return 0;
        return item.id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        LPUserModel item = (LPUserModel) getChild(groupPosition, childPosition);
        if (item == null) return 0;
        long ret = 0L;
        try {
            // The child id is the user's number parsed as a long, e.g. "1024" gives 1024; a
            // non-numeric number falls to 0 and its stack trace is printed.
            ret = Long.parseLong(item.number);
        } catch (NumberFormatException e) {
            ret = 0L;
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; all interaction goes through the per-row buttons.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        // Declares ids stable, so the list may match groups and children across refreshes by
        // getGroupId and getChildId.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ActiveGroupHeaderHolder holder;

        // A new header view is inflated and its child views are looked up once; a recycled view
        // reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new ActiveGroupHeaderHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bjy_group_layout_group_info, parent, false);

            holder.expandIcon = convertView.findViewById(R.id.iv_group_expand);
            holder.name = convertView.findViewById(R.id.tv_group_name);
            holder.colorView = convertView.findViewById(R.id.view_group_color);
            holder.layout = convertView.findViewById(R.id.ll_layout_group);
            convertView.setTag(holder);
        } else {
            holder = (ActiveGroupHeaderHolder) convertView.getTag();
        }
        Object bean = getGroup(groupPosition);
        if (bean == null) {
            return convertView;
        }
        LPGroupItem groupItem = (LPGroupItem) bean;
        // A group with id 0 or without groupItemModel gets no visible header: its layout is hidden
        // and reduced to 1 pixel high, so its users appear without a heading.
        if (groupItem.id == 0 || groupItem.groupItemModel == null) {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            holder.layout.setLayoutParams(lp);
            holder.layout.setVisibility(View.GONE);
        } else {
            holder.layout.setVisibility(View.VISIBLE);
            // Real headers are 30 dp tall, converted to pixels for the display density.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(parent.getContext(), 30));
            holder.layout.setLayoutParams(lp);
            LPResRoomGroupInfoModel.GroupItem item = groupItem.groupItemModel;
            holder.expandIcon.setVisibility(View.VISIBLE);
            // The arrow drawable follows the expanded state passed in by the list.
            holder.expandIcon.setImageResource(isExpanded ? R.drawable.iv_lp_ui_down : R.drawable.iv_lp_ui_group_close);

            holder.name.setText(item.name);
            // item.color must be a string that Color.parseColor accepts, such as "#FF8800".
            holder.colorView.setColor(Color.parseColor(item.color));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ActiveGroupChildHolder holder;

        // Same inflate-once and reuse-by-tag pattern as getGroupView, using the shared online-user
        // row layout.
        if (convertView == null) {
            holder = new ActiveGroupChildHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.interactive_item_online_user, parent, false);

            holder.avatar = convertView.findViewById(R.id.user_avatar_iv);
            holder.name = convertView.findViewById(R.id.user_name_tv);
            holder.upVideoWindow = convertView.findViewById(R.id.up_video_window_iv);
            holder.noChat = convertView.findViewById(R.id.no_chat_iv);
            holder.kickOut = convertView.findViewById(R.id.kick_out_iv);
            holder.space = convertView.findViewById(R.id.space);

            convertView.setTag(holder);
        } else {
            holder = (ActiveGroupChildHolder) convertView.getTag();
        }
        Object child = getChild(groupPosition, childPosition);
        if (child == null) return convertView;
        LPUserModel userModel = (LPUserModel) child;
        // The displayed name is first passed through CommonUtils.getEncodePhoneNumber.
        holder.name.setText(CommonUtils.getEncodePhoneNumber(userModel.getName()));
        // The selected state of the two buttons mirrors isForbidChat and whether the presenter
        // reports the user on a video seat.
        holder.noChat.setSelected(userModel.isForbidChat);
        holder.upVideoWindow.setSelected(presenter.isOnVideoSeat(userModel));
        //加载用户头像
        if (!TextUtils.isEmpty(userModel.getAvatar())) {
            // The avatar URL is requested at 100 by 100 with a rounding value of 50; no load is
            // started when the avatar is empty.
            Glide.with(parent.getContext()).
                    asDrawable().
                    load(AliCloudImageUtil.getCropRoundedAvatarUrl(userModel.getAvatar(), 100, 100, 50))
                    .into(holder.avatar);
        }
        // The spacer is shown only for users whose groupId is nonzero.
        holder.space.setVisibility(userModel.groupId == 0 ? View.GONE : View.VISIBLE);

        // As a Teacher, the viewer sees all three buttons on every non-teacher row. As an
        // Assistant, the viewer sees the seat button on non-teacher rows and the chat and kick
        // buttons only on non-teacher rows other than their own. Any other viewer sees none, e.g.
        // an assistant on their own row sees only the seat button.
        int teacherVisible = View.GONE;
        int assistantVisible = View.GONE;
        if (presenter.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            teacherVisible = userModel.getType() != LPConstants.LPUserType.Teacher ? View.VISIBLE : View.GONE;
            assistantVisible = teacherVisible;
        }
        if (presenter.getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
            teacherVisible = userModel.getType() != LPConstants.LPUserType.Teacher ? View.VISIBLE : View.GONE;
            assistantVisible = userModel.getType() != LPConstants.LPUserType.Teacher && !userModel.getUserId().equals(presenter.getCurrentUser().getUserId()) ? View.VISIBLE : View.GONE;
        }
        holder.upVideoWindow.setVisibility(teacherVisible);
        holder.kickOut.setVisibility(assistantVisible);
        holder.noChat.setVisibility(assistantVisible);

        // Asks for the opposite of the seat state read at click time, so a seated user is taken
        // down and an unseated one is put up.
        holder.upVideoWindow.setOnClickListener(v -> listener.upOrDownSeatContainer(userModel, !presenter.isOnVideoSeat(userModel)));

        // isForbidChat is read when the button is clicked, so the click sends whichever of the two
        // calls reverses the current state.
        holder.noChat.setOnClickListener(v -> {
            if (userModel.isForbidChat) {
                listener.unForbidChat(userModel);
            } else {
                listener.forbidChat(userModel);
            }
        });
        // Passes the user's id together with the name taken from getUser().
        holder.kickOut.setOnClickListener(v -> listener.kickUserOut(userModel.userId, userModel.getUser().getName()));
        return convertView;
    }

    /**
     * Caches the header's child views so findViewById runs only once per inflated header.
     */
    class ActiveGroupHeaderHolder {
        ImageView expandIcon;
        TextView name;
        CircleColorView colorView;
        LinearLayout layout;
    }

    /**
     * Caches the row's child views for reuse through the view's tag.
     */
    class ActiveGroupChildHolder {
        ImageView avatar;
        TextView name;
        ImageView upVideoWindow;
        ImageView noChat;
        ImageView kickOut;
        Space space;
    }
}
