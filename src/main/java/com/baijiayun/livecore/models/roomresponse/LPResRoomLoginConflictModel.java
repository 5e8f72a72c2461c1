/*
 * Empty model that only marks itself as an ILoginConflictModel.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.imodels.ILoginConflictModel;

public class LPResRoomLoginConflictModel implements ILoginConflictModel {
}
