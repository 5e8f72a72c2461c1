/*
 * Plain record of one download: its video, room and session ids, the file's folder and name, its
 * definition and its total length, all as public mutable fields.
 */
package com.baijiayun.download;

import com.baijiayun.constant.VideoDefinition;

/**
 * A downloaded video (or a playback's signal package): the file targetFolder/targetName.
 */
public class DownloadModel {
    public long videoId;
    public long roomId;
    public long sessionId;
    public String targetFolder;
    public String targetName;
    public VideoDefinition definition;
    public long totalLength;

    @Override
    public String toString() {
        // definition prints as its constant name, such as _720P, not as the server's "720p".
        return "DownloadModel{videoId=" + videoId + ", roomId=" + roomId + ", sessionId=" + sessionId
                + ", targetFolder=" + targetFolder + ", targetName=" + targetName
                + ", definition=" + definition + ", totalLength=" + totalLength + "}";
    }
}
