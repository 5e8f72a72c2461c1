package com.baijiayun.playback.bean.models.roomresponse;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/** One document of the room as the room server sends it ("doc_add"), kept for the animated PPT page. */
public class LPResRoomDocListModel {
    @SerializedName("message_type")
    public String messageType;
    /**
     * LPRoomServer parses each "doc_list" signal that is not a "page_change" into this model.
     */
    public JsonObject doc;
}
