package com.baijiayun.videoplayer.bean;

import com.baijiayun.constant.VideoDefinition;

import java.util.List;

/**
 * The video being played: id, title, definitions it has and the one chosen, subtitles.
 */
public class BJYVideoInfo {
    long videoId;
    String title;
    List<VideoDefinition> definitions;
    VideoDefinition definition;
    List<SubtitleItem> subtitleItemList;

    public BJYVideoInfo(long videoId, String title, List<VideoDefinition> definitions, VideoDefinition definition, List<SubtitleItem> subtitleItemList) {
        this.videoId = videoId;
        this.title = title;
        this.definitions = definitions;
        this.definition = definition;
        this.subtitleItemList = subtitleItemList;
    }

    public long getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public List<VideoDefinition> getSupportedDefinitionList() {
        return definitions;
    }

    public VideoDefinition getDefinition() {
        return definition;
    }

    public List<SubtitleItem> getSubtitleItemList() {
        return subtitleItemList;
    }
}
