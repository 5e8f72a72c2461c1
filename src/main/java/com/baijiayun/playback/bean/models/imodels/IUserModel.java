package com.baijiayun.playback.bean.models.imodels;

/** A user of the recorded class; its type is PBConstants.LPUserType (the live SDK's). */
public interface IUserModel extends com.baijiayun.livecore.models.imodels.IUserModel {
}
