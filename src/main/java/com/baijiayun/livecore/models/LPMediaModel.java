package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.IUserModel;
import com.google.gson.annotations.SerializedName;

/** What a user publishes, as the "media_publish" room signal tells the others. */
public class LPMediaModel {
    public LPUserModel user;
    /**
     * The wire keys are snake_case, so these annotations, not the field names, fix the format the
     * signal is read in.
     */
    @SerializedName("audio_on")
    public boolean audioOn;
    @SerializedName("video_on")
    public boolean videoOn;
    @SerializedName("stream_name")
    public String streamName;

    /**
     * Gives the sender as the interface type, and null when the signal carried no user.
     */
    public IUserModel getUser() {
        return user;
    }
}
