/*
 * Empty model that only marks itself as an IFreeCallResultModel.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.imodels.IFreeCallResultModel;

public class LPResRoomFreeCallResultModel implements IFreeCallResultModel {
}
