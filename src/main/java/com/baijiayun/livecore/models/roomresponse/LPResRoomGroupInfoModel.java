package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The room's answer to a group info request: the groups asked for. */
public class LPResRoomGroupInfoModel {
    /**
     * Null when the reply has no "group_list".
     */
    @SerializedName("group_list")
    public List<GroupItem> groupList;

    /**
     * Color.parseColor throws IllegalArgumentException for a colour it cannot read.
     */
    public static class GroupItem {
        public int id;
        public String name;
        /** A colour Color.parseColor accepts, e.g. "#RRGGBB". */
        public String color;
    }
}
