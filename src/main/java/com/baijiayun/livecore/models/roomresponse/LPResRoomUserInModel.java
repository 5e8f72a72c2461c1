/*
 * Carries one LPUserModel, typed as an IUserInModel.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserInModel;

public class LPResRoomUserInModel implements IUserInModel {
    public LPUserModel user;
}
