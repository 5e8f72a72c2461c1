/*
 * Notice with id, title and content; as an IAnnouncementModel it exposes only the content, through
 * getContent.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.imodels.IAnnouncementModel;

public class LPResRoomNoticeModel implements IAnnouncementModel {
    public int id;
    public String title;
    public String content;

    @Override
    public String getContent() {
        return content;
    }
}
