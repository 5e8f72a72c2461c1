package com.baijiayun.playback.bean.models;

import com.baijiayun.playback.bean.models.imodels.IUserModel;

/** A user of the recorded class: the live SDK's user under playback's package. */
public class LPUserModel extends com.baijiayun.livecore.models.LPUserModel implements IUserModel {
}
