package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * userList is null, not empty, when "user_list" is absent.
 */
public class LPResRoomForbidListModel {
    /** Users who may not chat now. */
    @SerializedName("user_list")
    public List<LPUserModel> userList;
}
