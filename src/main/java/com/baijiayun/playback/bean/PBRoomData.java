package com.baijiayun.playback.bean;

import com.baijiayun.download.DownloadModel;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A playback room as getPlayInfo gives it: the video (a VideoItem) with the recording's signal
 * files; offline, the same built from the unpacked signal package.
 */
public class PBRoomData extends VideoItem {
    public PBSignal signal;
    @SerializedName("audio_url")
    public String audioUrl;
    @SerializedName("package_signal")
    public PackageSignal packageSignal;
    @SerializedName("record_type")
    public int recordType;
    /**
     * Each UserVideo also carries its own user_id next to its key in the map.
     */
    @SerializedName("user_video")
    public Map<String, UserVideo> userVideoMap;
    /** Offline: the package's page pictures by file name. */
    public transient HashMap<String, String> pptFiles;
    /**
     * Transient fields, like pptFiles above, are skipped by Gson. They are filled locally, never
     * from the server's JSON.
     */
    public transient String offlineVideoPath;
    public transient DownloadModel videoDownloadModel;

    public static class PBSignal {
        public FileUrl all;
        public FileUrl command;
        public FileUrl expression;
        public FileUrl expressionDir;
        /**
         * Chat may be spread over several files.
         */
        public FileUrl[] chat;
    }

    public static class FileUrl {
        public String url;
        public String name;
        /**
         * Set locally once the file is on disk; Gson neither reads nor writes it.
         */
        public transient File localFile;
    }

    public static class PackageSignal {
        @SerializedName("package_url")
        public String packageUrl;
    }

    /** A user's own recorded video. */
    public static class UserVideo {
        @SerializedName("user_id")
        public String userId;
        public String url;
    }
}
