/*
 * Expandable list adapter that shows users split into groups: each LPGroupItem is a header row,
 * and its userModelList supplies the child rows. Items with id 0 or no group info get a collapsed,
 * hidden header, so their users appear without one. Child rows show a user's name, avatar, seat
 * state and chat-ban state. They reveal seat, chat-ban and kick buttons according to the current
 * user's role and forward clicks to the IUserContract listener. Data arrives through setDatas,
 * which replaces the list and refreshes the view.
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

public class UnActiveGroupExpandAdapter extends BaseExpandableListAdapter {
    /**
     * Supplies the current user and the video-seat state that are read while binding child rows.
     */
    private OnlineUserPresenter presenter;
    /**
     * Receives the seat, chat-ban and kick actions fired by the child row buttons.
     */
    private IUserContract listener;

    /**
     * Starts empty and is replaced wholesale by setDatas.
     */
    private List<LPGroupItem> lpGroupItems;

    public UnActiveGroupExpandAdapter(OnlineUserPresenter presenter, IUserContract listener) {
        this.presenter = presenter;
        this.listener = listener;
        lpGroupItems = new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return lpGroupItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        LPGroupItem LPGroupItem = (com.baijiayun.livecore.models.LPGroupItem) getGroup(groupPosition);
        if (LPGroupItem == null) {
            return 0;
        }
        List<LPUserModel> userModelList = LPGroupItem.userModelList;
        if (userModelList != null) {
            return userModelList.size();
        } else {
            return 0;
        }
    }


    @Override
    public Object getGroup(int groupPosition) {
        // Positions past the end return null, which each caller here turns into 0, an unbound row
        // or a null child.
        if (groupPosition >= lpGroupItems.size()) {
            return null;
        }
        return lpGroupItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object obj = getGroup(groupPosition);
        if (obj == null) {
            return null;
        }
        LPGroupItem item = (LPGroupItem) obj;
        // For a non-empty user list, a child position at or beyond its size returns null; with 3
        // users, position 3 does.
        if (item.userModelList.size() > 0 && item.userModelList.size() <= childPosition) {
            return null;
        }
        return item.userModelList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        Object obj = getGroup(groupPosition);
        if (obj == null) {
            return 0;
        } else {
            // Group ids serve as the stable ids promised by hasStableIds.
            return ((LPGroupItem) obj).id;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Object childObject = getChild(groupPosition, childPosition);
        if (childObject == null) {
            return 0;
        }
        LPUserModel model = (LPUserModel) childObject;
        try {
            // The user's number string becomes the child id, so "1024" gives 1024; a non-numeric
            // number is logged and yields 0, as does a missing child.
            return Long.parseLong(model.number);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        // Only a new row inflates its views and caches them in the tag; recycled rows reuse the
        // cached holder.
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bjy_group_layout_group_info, parent, false);
            holder.expandIv = convertView.findViewById(R.id.iv_group_expand);
            holder.nameTv = convertView.findViewById(R.id.tv_group_name);
            holder.colorView = convertView.findViewById(R.id.view_group_color);
            holder.layout = convertView.findViewById(R.id.ll_layout_group);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        Object object = getGroup(groupPosition);
        if (object == null) {
            return convertView;
        }
        LPGroupItem item = (LPGroupItem) object;
        // Id 0 or missing group info marks ungrouped users: the header is shrunk to 1 pixel and
        // hidden, so only its children show.
        if (item.id == 0 || item.groupItemModel == null) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
            holder.layout.setLayoutParams(params);
            holder.layout.setVisibility(View.GONE);
        } else {
            holder.layout.setVisibility(View.VISIBLE);
            // Height is reset to 30dp on every bind because a recycled row may still carry the
            // 1-pixel params of a hidden header.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(parent.getContext(), 30f));
            holder.layout.setLayoutParams(params);
            LPResRoomGroupInfoModel.GroupItem groupInfo = item.groupItemModel;
            holder.expandIv.setVisibility(View.VISIBLE);
            // The arrow icon follows the expanded state passed in for this bind.
            holder.expandIv.setImageResource(isExpanded ? R.drawable.iv_lp_ui_down : R.drawable.iv_lp_ui_group_close);
            holder.nameTv.setText(groupInfo.name);
            // Color.parseColor throws IllegalArgumentException if the color string is not in a
            // format it accepts, such as #RRGGBB.
            holder.colorView.setColor(Color.parseColor(groupInfo.color));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.interactive_item_online_user, parent, false);
            holder.avatarIv = convertView.findViewById(R.id.user_avatar_iv);
            holder.nameTv = convertView.findViewById(R.id.user_name_tv);
            holder.upVideoWindowIv = convertView.findViewById(R.id.up_video_window_iv);
            holder.noChatIv = convertView.findViewById(R.id.no_chat_iv);
            holder.kickOutIv = convertView.findViewById(R.id.kick_out_iv);
            holder.space = convertView.findViewById(R.id.space);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // With no child at this position, the row is returned as inflated or recycled, without
        // rebinding.
        Object object = getChild(groupPosition, childPosition);
        if (object == null) {
            return convertView;
        }
        LPUserModel userModel = (LPUserModel) object;
        holder.nameTv.setText(CommonUtils.getEncodePhoneNumber(userModel.getName()));
        holder.noChatIv.setSelected(userModel.isForbidChat);
        // The selected state marks whether the user currently holds a video seat.
        holder.upVideoWindowIv.setSelected(presenter.isOnVideoSeat(userModel));
        if (!TextUtils.isEmpty(userModel.getAvatar())) {
            Glide.with(parent.getContext()).asDrawable()
                    .load(AliCloudImageUtil.getCropRoundedAvatarUrl(userModel.getAvatar(), 100, 100, 50))
                    .into(holder.avatarIv);
        }
        // The spacer appears only for users with a nonzero groupId.
        holder.space.setVisibility(userModel.groupId == 0 ? View.GONE : View.VISIBLE);

        // Both controls start hidden, and only the two role checks below can reveal them, so any
        // other current-user role sees no buttons.
        int equipmentVisibility = View.GONE;
        int managementVisibility = View.GONE;

        // A teacher gets every control on each non-teacher row and none on teacher rows.
        if (presenter.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            if (userModel.getType() != LPConstants.LPUserType.Teacher) {
                equipmentVisibility = View.VISIBLE;
                managementVisibility = View.VISIBLE;
            }
        }
        if (presenter.getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
            if (userModel.getType() != LPConstants.LPUserType.Teacher) {
                equipmentVisibility = View.VISIBLE;
            }
            // An assistant gets chat-ban and kick only for non-teachers other than itself: on a
            // student's row it sees three buttons, and on its own row only the seat button.
            if ((userModel.getType() != LPConstants.LPUserType.Teacher && !userModel.getUserId().equals(presenter.getCurrentUser().getUserId()))) {
                managementVisibility = View.VISIBLE;
            }
        }
        holder.upVideoWindowIv.setVisibility(equipmentVisibility);
        holder.kickOutIv.setVisibility(managementVisibility);
        holder.noChatIv.setVisibility(managementVisibility);

        // 设备
        holder.upVideoWindowIv.setOnClickListener(v -> listener.upOrDownSeatContainer(userModel, !presenter.isOnVideoSeat(userModel)));

        // 是否禁言
        holder.noChatIv.setOnClickListener(v -> {
            // The flag is read at click time, so the button toggles against the model's state at
            // that moment rather than at bind time.
            if (userModel.isForbidChat) {
                listener.unForbidChat(userModel);
            } else {
                listener.forbidChat(userModel);
            }
        });

        // 踢房间
        holder.kickOutIv.setOnClickListener(v -> listener.kickUserOut(userModel.userId, userModel.getUser().getName()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows cannot be selected, so only the row buttons act on a user.
        return false;
    }

    /**
     * Header views cached in a row's tag by getGroupView.
     */
    class GroupViewHolder {
        ImageView expandIv;
        TextView nameTv;
        CircleColorView colorView;
        LinearLayout layout;
    }

    /**
     * Child row views cached in a row's tag by getChildView.
     */
    class ChildViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        ImageView upVideoWindowIv;
        ImageView noChatIv;
        ImageView kickOutIv;
        Space space;
    }

    /**
     * Keeps the caller's list itself rather than a copy; the list must not be null, since
     * getGroupCount calls size on it.
     */
    public void setDatas(List<LPGroupItem> lpGroupItems) {
        this.lpGroupItems = lpGroupItems;
        notifyDataSetChanged();
    }
}
