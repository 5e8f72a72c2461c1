package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IForbidChatModel;

/**
 * A duration of 0 lifts the forbid, so a lift arrives as this same model.
 */
public class LPResRoomForbidChatModel implements IForbidChatModel {
    public LPUserModel from;
    public LPUserModel to;
    /** Seconds the user may not chat; 0 lifts the forbid. */
    public long duration;
}
