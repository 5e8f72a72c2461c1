package com.baijiayun.livecore.models;

/** The size of the captured video. */
public class LPMediaResolutionModel {
    public int width;
    public int height;

    public LPMediaResolutionModel(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
