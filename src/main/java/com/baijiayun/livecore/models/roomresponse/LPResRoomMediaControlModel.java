package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

/** A teacher turns a user's microphone and camera on or off ("media_remote_control"). */
public class LPResRoomMediaControlModel {
    public LPUserModel user;
    @SerializedName("audio_on")
    public boolean audioOn;
    @SerializedName("video_on")
    public boolean videoOn;
}
