package com.baijiayun.videoplayer.bean;

import com.baijiayun.constant.VideoDefinition;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A video as the VOD server gives it: its definitions, each with its size and the URL on each CDN,
 * subtitles, watermark and the partner's settings. url is a page to open instead (code 5300).
 */
public class VideoItem {
    @SerializedName("video_id")
    public long videoId;
    public String title;
    public int duration;
    public String url;
    public String watermark;
    @SerializedName("play_info")
    public List<PlayItem> playInfo;
    @SerializedName("subtitle_list")
    public List<SubtitleItem> subtitleItems;
    @SerializedName("partner_config")
    public PartnerConfig partnerConfig;

    public static class PlayItem {
        public VideoDefinition definition;
        public long size;
        @SerializedName("cdn_list")
        public List<CDNInfo> cdnList;
    }

    public static class CDNInfo {
        public String cdn;
        public String url;
    }
}
