package com.baijiayun.videoplayer.bean;

/**
 * Body of /vod/video/getPlayUrl: code 0 and the video, or a code and msg.
 */
public class VideoData {
    public int code;
    public String msg;
    /**
     * data is only meaningful when code is 0.
     */
    public VideoItem data;
}
