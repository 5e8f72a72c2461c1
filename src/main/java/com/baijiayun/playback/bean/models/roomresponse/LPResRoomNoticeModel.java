package com.baijiayun.playback.bean.models.roomresponse;

import com.baijiayun.playback.bean.models.imodels.IAnnouncementModel;

/** The recorded "notice_change" signal: the live SDK's notice with its link. */
public class LPResRoomNoticeModel extends com.baijiayun.livecore.models.roomresponse.LPResRoomNoticeModel implements IAnnouncementModel {
    public String link;

    /**
     * Never null: a missing content or link becomes "", so callers can show it without a check.
     */
    @Override
    public String getContent() {
        return content == null ? "" : content;
    }

    @Override
    public String getLink() {
        return link == null ? "" : link;
    }
}
