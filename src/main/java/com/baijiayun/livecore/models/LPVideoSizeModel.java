package com.baijiayun.livecore.models;

/** A played user's video size, each time it changes. */
public class LPVideoSizeModel {
    public String userId;
    public int width;
    public int height;

    public LPVideoSizeModel(String userId, int width, int height) {
        this.userId = userId;
        this.width = width;
        this.height = height;
    }
}
