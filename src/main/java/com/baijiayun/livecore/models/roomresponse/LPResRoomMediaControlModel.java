package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

/** A teacher turns a user's microphone and camera on or off ("media_remote_control"). */
public class LPResRoomMediaControlModel {
    public LPUserModel user;
    /** The media turned on or off; the camera and microphone when null. */
    @SerializedName("media_source_type")
    public LPConstants.MediaSourceType mediaSourceType;
    /**
     * audioOn and videoOn read false when the signal omits them, the same as an explicit off.
     */
    @SerializedName("audio_on")
    public boolean audioOn;
    @SerializedName("video_on")
    public boolean videoOn;
}
