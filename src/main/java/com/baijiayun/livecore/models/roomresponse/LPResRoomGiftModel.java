/*
 * Holds a sending user, a float hour value and a gift id, typed as an IGiftModel.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IGiftModel;

public class LPResRoomGiftModel implements IGiftModel {
    public LPUserModel from;
    public float hour;
    public int giftId;
}
