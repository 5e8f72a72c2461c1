package com.baijiayun.groupclassui.model;

import com.baijiayun.groupclassui.window.video.VideoWindow;

/**
 * A video window's menu and the screen point it opens at: its right edge and its top.
 */
public class VideoMenuControlModel {
    private final VideoWindow videoWindow;
    public int currX;
    public int currY;

    /**
     * currX is the window's right edge and currY its top; both stay public and can be changed
     * after construction.
     */
    public VideoMenuControlModel(VideoWindow videoWindow, int currX, int currY) {
        this.videoWindow = videoWindow;
        this.currX = currX;
        this.currY = currY;
    }

    public VideoWindow getVideoWindow() {
        return videoWindow;
    }

    public int getCurrX() {
        return currX;
    }

    public int getCurrY() {
        return currY;
    }
}
