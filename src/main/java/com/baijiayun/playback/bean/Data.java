package com.baijiayun.playback.bean;

import com.google.gson.annotations.SerializedName;

/** The answer of getPlayInfo: a code, a message, and the room's data. */
public class Data {
    /**
     * Field names are the JSON keys unless SerializedName gives another one (msg, data).
     */
    public int code;
    @SerializedName("msg")
    public String message;
    @SerializedName("data")
    public PBRoomData roomData;
}
