/*
 * Holds the video item being played and picks from it the play item and CDN URL handed to the
 * player. makeOnlineVideoItem matches the preference list against the item's playInfo. Each
 * makeLocalVideoItem builds a VideoItem with one play item and one CDN entry, for a downloaded
 * model or a plain file path. Each choice of source resets cdnIndex to 0, and switchCDN steps
 * through the chosen item's CDN list. getRuntimeVideoInfo reports the id, title, definition and
 * subtitles in use.
 */
package com.baijiayun.videoplayer.util;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.videoplayer.bean.BJYVideoInfo;
import com.baijiayun.videoplayer.bean.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the player plays: the video item, the definition chosen (the first preferred one the video
 * has, else the first it has) and the CDN of that definition in use; a local video is one item whose
 * URL is the file's path.
 */
public class VideoDataSourceHelper {
    private VideoItem videoItem;
    /**
     * True until a local item is made.
     */
    private boolean onlineVideo = true;
    private VideoDefinition selectedDefinition;
    /**
     * Empty until set; with no preferences, makeOnlineVideoItem takes the first definition the
     * video has.
     */
    private List<VideoDefinition> preferredDefinitions = Collections.emptyList();
    /**
     * Index into the current play item's cdnList; reset to 0 on each new source or definition so
     * playback starts from the first CDN.
     */
    private int cdnIndex;
    /**
     * The id reported by getRuntimeVideoInfo. makeOnlineVideoItem keeps the earlier value when the
     * item's id is 0 or less, and setRuntimeVideoId overwrites it.
     */
    private long runtimeVideoId;

    public void setVideoItem(VideoItem videoItem) {
        this.videoItem = videoItem;
    }

    public VideoItem getVideoItem() {
        return videoItem;
    }

    public boolean isOnlineVideo() {
        return onlineVideo;
    }

    public void setPreferredDefinitions(Iterable<VideoDefinition> definitions) {
        // Copied into a new list, so later changes to the caller's Iterable do not change the
        // preferences.
        List<VideoDefinition> list = new ArrayList<>();
        for (VideoDefinition definition : definitions) {
            list.add(definition);
        }
        preferredDefinitions = list;
    }

    /**
     * setVideoItem must be called first; a null videoItem throws here.
     */
    public void makeOnlineVideoItem() {
        onlineVideo = true;
        cdnIndex = 0;
        if (videoItem.videoId > 0) {
            runtimeVideoId = videoItem.videoId;
        }
        selectedDefinition = null;
        // Example: preferences [A, B] with playInfo definitions [C, B] choose B. If neither A nor
        // B is present, the fallback below picks C.
        for (VideoDefinition definition : preferredDefinitions) {
            if (hasDefinition(definition)) {
                selectedDefinition = definition;
                break;
            }
        }
        // With null or empty playInfo, selectedDefinition stays null and getPlayItem returns null.
        if (selectedDefinition == null && !Utils.isEmptyList(videoItem.playInfo)) {
            selectedDefinition = videoItem.playInfo.get(0).definition;
        }
    }

    public void makeLocalVideoItem(DownloadModel downloadModel) {
        onlineVideo = false;
        cdnIndex = 0;
        videoItem = makeVideoItem(downloadModel);
        selectedDefinition = downloadModel.definition;
        runtimeVideoId = downloadModel.videoId;
    }

    public void makeLocalVideoItem(String path) {
        onlineVideo = false;
        cdnIndex = 0;
        // The item has id 0 and no definition. Its size is the file's length, which File.length
        // gives as 0 for a missing file.
        videoItem = localItem(0, path, null, new File(path).length());
        selectedDefinition = null;
        runtimeVideoId = 0;
    }

    public VideoItem makeVideoItem(DownloadModel downloadModel) {
        // The file is targetName inside targetFolder.
        String path = new File(downloadModel.targetFolder, downloadModel.targetName).getPath();
        return localItem(downloadModel.videoId, path, downloadModel.definition, downloadModel.totalLength);
    }

    private static VideoItem localItem(long videoId, String path, VideoDefinition definition, long size) {
        VideoItem item = new VideoItem();
        item.videoId = videoId;
        VideoItem.PlayItem playItem = new VideoItem.PlayItem();
        playItem.definition = definition;
        playItem.size = size;
        VideoItem.CDNInfo cdnInfo = new VideoItem.CDNInfo();
        // Local items have an empty CDN name and the file path as the URL, so getVideoCDN returns
        // "" for them.
        cdnInfo.cdn = "";
        cdnInfo.url = path;
        playItem.cdnList = Collections.singletonList(cdnInfo);
        item.playInfo = Collections.singletonList(playItem);
        return item;
    }

    public VideoDefinition getSelectedDefinition() {
        return selectedDefinition;
    }

    public boolean hasDefinition(VideoDefinition definition) {
        return findPlayItem(definition) != null;
    }

    public void changeSelectedDefinition(VideoDefinition definition) {
        // The definition is not checked against playInfo. If it is absent, an online video has no
        // play item and getVideoUri returns null.
        selectedDefinition = definition;
        cdnIndex = 0;
    }

    private VideoItem.PlayItem findPlayItem(VideoDefinition definition) {
        if (videoItem == null || videoItem.playInfo == null) {
            return null;
        }
        for (VideoItem.PlayItem playItem : videoItem.playInfo) {
            // Enum identity comparison; the first matching item wins.
            if (playItem.definition == definition) {
                return playItem;
            }
        }
        return null;
    }

    /**
     * The item of the chosen definition; a local video has one item whatever the definition.
     */
    public VideoItem.PlayItem getPlayItem() {
        VideoItem.PlayItem playItem = findPlayItem(selectedDefinition);
        // A path-built local item has a null definition and a downloaded one may not match, so its
        // single item is used whatever is selected.
        if (playItem == null && !onlineVideo && videoItem != null && !Utils.isEmptyList(videoItem.playInfo)) {
            playItem = videoItem.playInfo.get(0);
        }
        return playItem;
    }

    private VideoItem.CDNInfo getCDNInfo() {
        VideoItem.PlayItem playItem = getPlayItem();
        // The bounds check makes an index past the list give null rather than throw.
        if (playItem == null || Utils.isEmptyList(playItem.cdnList) || cdnIndex >= playItem.cdnList.size()) {
            return null;
        }
        return playItem.cdnList.get(cdnIndex);
    }

    public String getVideoUri() {
        VideoItem.CDNInfo cdnInfo = getCDNInfo();
        return cdnInfo == null ? null : cdnInfo.url;
    }

    public String getVideoCDN() {
        VideoItem.CDNInfo cdnInfo = getCDNInfo();
        return cdnInfo == null ? "" : cdnInfo.cdn;
    }

    /**
     * Moves to the next CDN of the chosen definition; false when none is left.
     */
    public boolean switchCDN() {
        VideoItem.PlayItem playItem = getPlayItem();
        // Example: with 3 CDNs the index moves 0 to 1 to 2. At 2, 2+1 >= 3, so it returns false
        // and the index stays.
        if (playItem == null || playItem.cdnList == null || cdnIndex + 1 >= playItem.cdnList.size()) {
            return false;
        }
        cdnIndex++;
        return true;
    }

    public String getWatermark() {
        return videoItem == null ? null : videoItem.watermark;
    }

    public void setRuntimeVideoId(long videoId) {
        runtimeVideoId = videoId;
    }

    public BJYVideoInfo getRuntimeVideoInfo() {
        // Built fresh on each call from the current state. After release the id remains, but
        // title, definition and subtitles are null.
        return new BJYVideoInfo(runtimeVideoId, videoItem == null ? null : videoItem.title, selectedDefinition, videoItem == null ? null : videoItem.subtitleItems);
    }

    public void release() {
        // runtimeVideoId and onlineVideo are left as they were.
        videoItem = null;
        selectedDefinition = null;
        cdnIndex = 0;
    }
}
