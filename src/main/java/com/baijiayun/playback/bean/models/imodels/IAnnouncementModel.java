/*
 * LPResRoomNoticeModel returns empty strings here instead of null.
 */
package com.baijiayun.playback.bean.models.imodels;

public interface IAnnouncementModel extends com.baijiayun.livecore.models.imodels.IAnnouncementModel {
    String getContent();

    String getLink();
}
