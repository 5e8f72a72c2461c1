package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;

import java.util.List;

/** A group of the room with its users. */
public class LPGroupItem {
    public int id;
    public List<LPUserModel> userModelList;
    public LPResRoomGroupInfoModel.GroupItem groupItemModel;
}
