/*
 * Feeds an ExpandableListView with exactly two fixed groups of student submission rows: group 0
 * comes from the active list and group 1 from the unactive list. Both lists start empty and are
 * swapped as a whole by setData. Every count, child lookup and view bind picks its list by testing
 * groupPosition == 0, so any other position reads the unactive list. Row views are recycled
 * through a holder stored in each view's tag.
 */
package com.baijiayun.groupclassui.window.toolbox.smallblackboard;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.cropperv2.uikit.CircleColorView;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.model.SbbStatusModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

//小黑板 组内同学提交状态
public class SbbExpandableListViewAdapter extends BaseExpandableListAdapter {
    private List<SbbStatusModel> sbbActiveStatusModelList = new ArrayList<>();
    private List<SbbStatusModel> sbbUnActiveStatusModelList = new ArrayList<>();

    /**
     * This is the number of children in group 0, meaning active students, not a number of groups.
     */
    public int getActiveGroupCount() {
        return sbbActiveStatusModelList.size();
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0) {
            return sbbActiveStatusModelList.size();
        }
        return sbbUnActiveStatusModelList.size();
    }

    /**
     * The position itself serves as the group object; nothing else identifies a group.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            return sbbActiveStatusModelList.get(childPosition);
        }
        return sbbUnActiveStatusModelList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child ids come from the user id parsed as a long, so every user id must be a decimal number
     * within long range. The id then stays with the same student as rows move, which is what
     * hasStableIds promises.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return Long.parseLong(((SbbStatusModel) getChild(groupPosition, childPosition)).user.getUserId());
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sbb_group_title, null);
            groupHolder = new GroupViewHolder();
            groupHolder.groupTitle = convertView.findViewById(R.id.sbb_group_title_tv);
            groupHolder.stateIcon = convertView.findViewById(R.id.sbb_group_state_iv);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }
        // The icon is set on every bind because a recycled header may come from a group in the
        // other expansion state.
        if (isExpanded) {
            groupHolder.stateIcon.setImageDrawable(parent.getContext().getResources().getDrawable(R.drawable.iv_lp_ui_down));
        } else {
            groupHolder.stateIcon.setImageDrawable(parent.getContext().getResources().getDrawable(R.drawable.iv_lp_ui_group_close));
        }
        // The title is a format string filled with that group's current child count; for example,
        // 5 active students put 5 into the active title.
        if (groupPosition == 0) {
            groupHolder.groupTitle.setText(parent.getContext().getResources().getString(R.string.sbb_active_group, sbbActiveStatusModelList.size()));
        } else {
            groupHolder.groupTitle.setText(parent.getContext().getResources().getString(R.string.sbb_unactive_group, sbbUnActiveStatusModelList.size()));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sbb_commit_status, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.checkIcon = convertView.findViewById(R.id.sbb_commit_item_check_iv);
            childViewHolder.studentName = convertView.findViewById(R.id.sbb_commit_student_name);
            childViewHolder.redDot = convertView.findViewById(R.id.sbb_red_dot);
            childViewHolder.groupColor = convertView.findViewById(R.id.view_group_color);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        List<SbbStatusModel> sbbStatusModelList;
        if (groupPosition == 0) {
            sbbStatusModelList = sbbActiveStatusModelList;
        } else {
            sbbStatusModelList = sbbUnActiveStatusModelList;
        }
        SbbStatusModel sbbStatusModel = sbbStatusModelList.get(childPosition);
        if (sbbStatusModel != null) {
            // The user must be an LPUserModel for this cast, because its groupId and groupItem
            // decide the team color marker.
            LPUserModel lpUserModel = (LPUserModel) sbbStatusModel.user;
            // The marker shows only for a nonzero groupId with a groupItem present.
            // groupItem.color must be a string that Color.parseColor accepts, such as #RRGGBB, or
            // it throws IllegalArgumentException.
            if (lpUserModel.groupId != 0 && lpUserModel.groupItem != null) {
                childViewHolder.groupColor.setVisibility(View.VISIBLE);
                childViewHolder.groupColor.setColor(Color.parseColor(lpUserModel.groupItem.color));
            } else {
                childViewHolder.groupColor.setVisibility(View.GONE);
            }
            // This uses the same mapping as the commit list: the check shows for COMMIT and READ,
            // and the red dot only for COMMIT. Every case sets both icons, so recycled rows are
            // reset.
            switch (sbbStatusModel.sbbStatus) {
                case NORMAL:
                    childViewHolder.checkIcon.setVisibility(View.GONE);
                    childViewHolder.redDot.setVisibility(View.GONE);
                    break;
                case COMMIT:
                    childViewHolder.checkIcon.setVisibility(View.VISIBLE);
                    childViewHolder.redDot.setVisibility(View.VISIBLE);
                    break;
                case READ:
                    childViewHolder.checkIcon.setVisibility(View.VISIBLE);
                    childViewHolder.redDot.setVisibility(View.GONE);
                    break;
            }
        }
        // The name goes through CommonUtils.getEncodePhoneNumber before display, unlike the
        // RecyclerView adapter, which shows the raw name.
        childViewHolder.studentName.setText(CommonUtils.getEncodePhoneNumber(sbbStatusModelList.get(childPosition).user.getName()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ChildViewHolder {
        TextView studentName;
        ImageView checkIcon;
        ImageView redDot;
        //学生所属小组标识
        CircleColorView groupColor;
    }

    class GroupViewHolder {
        TextView groupTitle;
        ImageView stateIcon;
    }

    /**
     * Replaces both list references without copying them or notifying the list;
     * notifyDataSetChanged has to follow so that titles and counts refresh.
     */
    public void setData(List<SbbStatusModel> sbbActiveStatusModelList, List<SbbStatusModel> sbbUnActiveStatusModelList) {
        this.sbbActiveStatusModelList = sbbActiveStatusModelList;
        this.sbbUnActiveStatusModelList = sbbUnActiveStatusModelList;
    }
}
