/*
 * Callers fill in user, video and player before playback, and setVideoInfo resets the per-video
 * counters. Player events add up buffering time and raise error reports. The first started status
 * after setVideoInfo raises the start report. release sends the end report, then drops the
 * listeners, player and context. Every report carries the same snapshot of fields plus the
 * player's position at that moment.
 */
package com.baijiayun.videoplayer.statistics;

import android.content.Context;
import android.os.Bundle;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.listeners.OnPlayerReportListener;
import com.baijiayun.videoplayer.player.IPlayer;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Play statistics of the current video: what is played from where, by whom, how often it was
 * sought and how long it buffered. Each report (first start, definition change, CDN switch, error,
 * end) goes to the report listeners as JSON.
 */
public class PlaybackStatistics {
    /**
     * Public and set back to true by every setVideoInfo, so a caller marking a local video must
     * set it after that call.
     */
    public boolean isOnlineVideo = true;
    /**
     * A copy-on-write list, so a listener can be added while a report is iterating.
     */
    private final List<OnPlayerReportListener> reportListeners = new CopyOnWriteArrayList<>();
    private IPlayer player;
    private Context context;
    private String userName;
    private String userIdentity;
    private String uri;
    private long videoId;
    /**
     * -1 when setVideoInfo gets no definition.
     */
    private int definition = -1;
    private String cdn;
    private long size;
    private int seekCount;
    private boolean started;
    /**
     * Zero means no buffering span is open.
     */
    private long bufferingSince;
    private long bufferingMillis;

    public void setPlayer(IPlayer player) {
        this.player = player;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void addReportListener(OnPlayerReportListener listener) {
        reportListeners.add(listener);
    }

    public void setUserInfo(String userName, String userIdentity) {
        this.userName = userName;
        this.userIdentity = userIdentity;
    }

    public void setVideoInfo(String uri, VideoItem videoItem, VideoDefinition definition, String cdn, long size) {
        this.uri = uri;
        this.videoId = videoItem == null ? 0 : videoItem.videoId;
        this.definition = definition == null ? -1 : definition.getType();
        this.cdn = cdn;
        this.size = size;
        isOnlineVideo = true;
        seekCount = 0;
        started = false;
        // With started false again, the next video's first start is reported too.
        bufferingMillis = 0;
    }

    public void onDefinitionChanged(int definition, long size) {
        this.definition = definition;
        this.size = size;
        report("definition_change");
    }

    public void onSeek() {
        seekCount++;
    }

    public void onStatusChange(PlayerStatus status) {
        // Only the first started status for a video reports; a later pause and resume does not
        // report again.
        if (status == PlayerStatus.STATE_STARTED && !started) {
            started = true;
            report("start");
        }
    }

    public void onEvent(int eventCode, Bundle bundle) {
        // -99010 opens a buffering span and -99011 closes it: opened at 1000 and closed at 1750
        // adds 750 ms. A close with no open span is ignored.
        if (eventCode == -99010) {
            bufferingSince = System.currentTimeMillis();
        } else if (eventCode == -99011 && bufferingSince > 0) {
            bufferingMillis += System.currentTimeMillis() - bufferingSince;
            bufferingSince = 0;
        } else if (eventCode <= -88000 && eventCode > -89000) {
            JsonObject extra = new JsonObject();
            extra.addProperty("error_code", eventCode);
            // The error's argument is the bundle's int_arg1, or 0 when there is no bundle.
            extra.addProperty("error_arg", bundle == null ? 0 : bundle.getInt("int_arg1"));
            report("error", extra);
        }
    }

    public void onCDNSwitch(String uri, String cdn) {
        this.uri = uri;
        this.cdn = cdn;
        report("cdn_switch");
    }

    public void release() {
        // No end report unless a start was reported; it is sent before the player is dropped, so
        // it still carries the position.
        if (started) {
            report("end");
        }
        reportListeners.clear();
        player = null;
        context = null;
    }

    private void report(String type) {
        report(type, null);
    }

    private void report(String type, JsonObject extra) {
        // A caller's extra object is filled in place, with the shared fields added next to its
        // own.
        JsonObject json = extra == null ? new JsonObject() : extra;
        json.addProperty("type", type);
        json.addProperty("video_id", videoId);
        json.addProperty("online", isOnlineVideo);
        json.addProperty("uri", uri);
        json.addProperty("cdn", cdn);
        json.addProperty("definition", definition);
        json.addProperty("size", size);
        json.addProperty("user_name", userName);
        json.addProperty("user_identity", userIdentity);
        json.addProperty("package", context == null ? null : context.getPackageName());
        // Position is read live; after release it would be 0.
        json.addProperty("position", player == null ? 0 : player.getCurrentPosition());
        json.addProperty("seek_count", seekCount);
        json.addProperty("buffering_ms", bufferingMillis);
        for (OnPlayerReportListener listener : reportListeners) {
            // Serialized once per listener.
            listener.onReport(json.toString());
        }
    }
}
