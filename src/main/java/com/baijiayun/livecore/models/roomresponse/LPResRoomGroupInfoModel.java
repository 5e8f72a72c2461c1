package com.baijiayun.livecore.models.roomresponse;

public class LPResRoomGroupInfoModel {
    public static class GroupItem {
        public String name;
        /** A colour Color.parseColor accepts, e.g. "#RRGGBB". */
        public String color;
    }
}
