/*
 * Concrete IUserModel that keeps a user's data in public fields; each getter returns its field
 * unchanged, and getGroup reads groupId.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;

public class LPUserModel implements IUserModel {
    public String userId;
    public String number;
    public String name;
    public String avatar;
    public LPConstants.LPUserType type;
    public int groupId;
    public boolean isForbidChat;
    public LPResRoomGroupInfoModel.GroupItem groupItem;

    @Override
    public String getUserId() { return userId; }

    @Override
    public String getNumber() { return number; }

    @Override
    public String getName() { return name; }

    @Override
    public String getAvatar() { return avatar; }

    @Override
    public LPConstants.LPUserType getType() { return type; }

    @Override
    public int getGroup() { return groupId; }

    /**
     * Returns this object, so code that expects a getUser() accessor, as on LPMediaModel, gets
     * this user as an IUserModel.
     */
    public IUserModel getUser() { return this; }

    @Override
    public String toString() {
        // Leaves out avatar, isForbidChat and groupItem; a null field prints as null, e.g.
        // userId=null.
        return "LPUserModel{userId=" + userId + ", number=" + number + ", name=" + name + ", type=" + type + ", groupId=" + groupId + "}";
    }
}
