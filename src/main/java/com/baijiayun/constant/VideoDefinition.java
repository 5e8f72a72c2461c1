package com.baijiayun.constant;

import com.google.gson.annotations.SerializedName;

/**
 * Definitions a video is served in, named as the VOD server names them.
 */
public enum VideoDefinition {
    /**
     * The names in SerializedName are what Gson reads and writes; type rises from 0 with
     * definition.
     */
    @SerializedName("low") Std(0),
    @SerializedName("high") High(1),
    @SerializedName("superHD") SHD(2),
    @SerializedName("720p") _720P(3),
    @SerializedName("1080p") _1080P(4);

    private final int type;

    VideoDefinition(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
