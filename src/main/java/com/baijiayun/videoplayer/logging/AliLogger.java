/*
 * Keeps one shared tag map, filled by the chainable setters, and hands a snapshot of it with each
 * entry. Room id and user agent also go straight to the helper. The many entry points are aliases,
 * so every entry ends up in info or error.
 */
package com.baijiayun.videoplayer.logging;

import com.baijiayun.livecore.alilog.AliYunLogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The player's and playback's remote log: entries go to the SDK's log store through AliYunLogHelper,
 * tagged with the room, video and user set here. info/log/logInfo/reportInfo add an ordinary entry,
 * error/logError/reportError an error entry; configure and setLogConfig set the store URL and level.
 */
public class AliLogger {
    /**
     * Created when the class loads, so getInstance needs no lock and all callers share one tag
     * map.
     */
    private static final AliLogger instance = new AliLogger();
    private final Map<String, String> tags = new HashMap<>();

    public static AliLogger getInstance() {
        return instance;
    }

    private AliLogger() {
    }

    public void info(String msg) {
        // A copy of the tags as they are now is attached, so tags set afterwards do not reach this
        // entry through the map.
        AliYunLogHelper.getInstance().setTags(new HashMap<>(tags)).addDebugLog(msg);
    }

    public void error(String msg) {
        AliYunLogHelper.getInstance().setTags(new HashMap<>(tags)).addErrorLog(msg);
    }

    public void log(String msg) {
        info(msg);
    }

    public void logInfo(String msg) {
        info(msg);
    }

    public void reportInfo(String msg) {
        info(msg);
    }

    public void logError(String msg) {
        error(msg);
    }

    public void reportError(String msg) {
        error(msg);
    }

    public void configure(String url, int level) {
        AliYunLogHelper.getInstance().setConfig(url, level);
    }

    public void setLogConfig(String url, int level) {
        configure(url, level);
    }

    public AliLogger setProductType(String productType) {
        tags.put("product_type", productType);
        return this;
    }

    public AliLogger setPlayType(String playType) {
        tags.put("play_type", playType);
        return this;
    }

    /**
     * Besides tagging, gives the room id to the helper directly. A null argument becomes a null
     * tag value, as HashMap accepts nulls.
     */
    public AliLogger setRoomInfo(String roomId, String token, String sessionId) {
        tags.put("room_id", roomId);
        tags.put("token", token);
        tags.put("session_id", sessionId);
        AliYunLogHelper.getInstance().setRoomId(roomId);
        return this;
    }

    public AliLogger setVideoId(String videoId) {
        tags.put("video_id", videoId);
        return this;
    }

    /**
     * Not kept as a tag; only the helper stores it.
     */
    public AliLogger setUserAgent(String userAgent) {
        AliYunLogHelper.getInstance().setUserAgent(userAgent);
        return this;
    }

    public AliLogger setUserInfo(String userName, String userIdentity) {
        tags.put("user_name", userName);
        tags.put("user_identity", userIdentity);
        return this;
    }

    /**
     * Tags are not cleared here and remain on the instance.
     */
    public void onDestroy() {
        AliYunLogHelper.getInstance().onDestroy();
    }
}
