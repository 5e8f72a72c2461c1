/*
 * Read-only view of the video being played; fields are fixed by the constructor and only read
 * through getters.
 */
package com.baijiayun.videoplayer.bean;

import com.baijiayun.constant.VideoDefinition;

import java.util.List;

/**
 * The video being played: id, title, the definition chosen, subtitles.
 */
public class BJYVideoInfo {
    long videoId;
    String title;
    VideoDefinition definition;
    /**
     * Stored as passed, not copied, so the getter returns the caller's own list, possibly null.
     */
    List<SubtitleItem> subtitleItemList;

    public BJYVideoInfo(long videoId, String title, VideoDefinition definition, List<SubtitleItem> subtitleItemList) {
        this.videoId = videoId;
        this.title = title;
        this.definition = definition;
        this.subtitleItemList = subtitleItemList;
    }

    public long getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public VideoDefinition getDefinition() {
        return definition;
    }

    public List<SubtitleItem> getSubtitleItemList() {
        return subtitleItemList;
    }
}
