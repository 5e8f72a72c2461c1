package com.baijiayun.playback.bean.models;

import com.baijiayun.playback.bean.models.imodels.IUserModel;
import com.google.gson.annotations.SerializedName;

/** What a user published, from the recorded "media_publish" and "media_republish" signals. */
public class LPMediaModel {
    public LPUserModel user;
    @SerializedName("audio_on")
    public boolean audioOn;
    @SerializedName("video_on")
    public boolean videoOn;

    /**
     * Returns the user as playback's interface type. It is null when the signal had no "user".
     */
    public IUserModel getUser() {
        return user;
    }
}
