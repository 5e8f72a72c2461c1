/*
 * Sets filled from engine events track, per user, whether the user publishes, whether this player
 * subscribed or is unsubscribing, and what media is available. play is called by user requests and
 * called again by onPublishResult and onUnsubscribeResult, so a requested stream starts only once
 * its user publishes and any earlier unsubscribe has finished. Each user gets one subscription
 * with audio and video, and video is muted for audio-only play. Each user's canvas belongs to this
 * player and is disposed before it is replaced.
 */
package com.baijiayun.livecore.wrapper.impl;

import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.wrapper.model.LPAVMediaModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The player over the RTC engine: a user's camera stream is subscribed with its audio and video;
 * the video is muted while only the audio is played.
 */
class LPRTCPlayerImpl extends LPPlayerBase {
    private static final String TAG = "LPRTCPlayerImpl";
    /**
     * Session 0, passed to every engine call here.
     */
    private static final int CAMERA = 0;

    private final Set<String> publishers = ConcurrentHashMap.newKeySet();
    /**
     * Holds users with a subscribe call outstanding or done; close, a failure or an unpublish
     * takes them out.
     */
    private final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    /**
     * Holds users between an unsubscribe call and its result; play waits while a user is in it.
     */
    private final Set<String> unsubscribing = ConcurrentHashMap.newKeySet();
    private final Set<String> audioAvailable = ConcurrentHashMap.newKeySet();
    private final Set<String> videoAvailable = ConcurrentHashMap.newKeySet();
    private final Map<String, BJYRtcEngine.BJYVideoCanvas> canvases = new ConcurrentHashMap<>();
    /**
     * The last server switched to, null at first.
     */
    private String mediaServer;

    LPRTCPlayerImpl(LPAVManagerImpl manager) {
        super(manager);
    }

    private static BJYRtcCommon.DualStreamType streamType(LPConstants.VideoDefinition definition) {
        return definition == LPConstants.VideoDefinition.LOW ? BJYRtcCommon.DualStreamType.VIDEO_STREAM_LOW : BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH;
    }

    /**
     * A stream is played once the engine tells that its user publishes, and once an earlier
     * subscription of it is undone.
     */
    @Override
    void play(LPAVMediaModel model) {
        // The old canvas is disposed even when play returns early.
        disposeCanvas(model.userId);
        // Returning here is not final: onPublishResult or onUnsubscribeResult calls play again.
        if (unsubscribing.contains(model.userId) || !publishers.contains(model.userId)) {
            return;
        }
        BJYRtcEngine engine = manager.engine;
        // add is false when already subscribed, so a repeated play only updates the mute and the
        // canvas.
        if (subscribed.add(model.userId)) {
            engine.subscribe(model.userId, true, true, CAMERA);
        }
        engine.muteRemoteVideo(model.userId, !model.video, CAMERA);
        if (model.video) {
            BJYRtcEngine.BJYVideoCanvas canvas = engine.createVideoCanvas(false);
            canvases.put(model.userId, canvas);
            // The engine's canvas view is used when there is one, else its render view.
            showVideo(model, canvas.getCanvas() != null ? canvas.getCanvas() : canvas.getRenderView());
            engine.play(model.userId, canvas, CAMERA);
            engine.setRemoteVideoStreamType(model.userId, CAMERA, streamType(model.definition));
        }
        // The audio event may have come before this play, so audio success is reported now.
        if (audioAvailable.contains(model.userId)) {
            onPlaySuccess(model.userId, false);
        }
    }

    @Override
    void close(LPAVMediaModel model) {
        // Unsubscribes only what was subscribed, and marks the user so a play made before the
        // result waits for it.
        if (subscribed.remove(model.userId)) {
            unsubscribing.add(model.userId);
            manager.engine.unsubscribe(model.userId, CAMERA);
        }
        disposeCanvas(model.userId);
        removeVideo(model);
    }

    private void disposeCanvas(String userId) {
        BJYRtcEngine.BJYVideoCanvas canvas = canvases.remove(userId);
        if (canvas != null) {
            canvas.dispose();
        }
    }

    @Override
    public void changeVideoDefinition(String userId, LPConstants.VideoDefinition quality) {
        LPAVMediaModel model = chmUserStream.get(userId);
        if (model != null) {
            model.definition = quality;
            // The quality changes on the live subscription; unlike the legacy player, no replay is
            // needed.
            manager.engine.setRemoteVideoStreamType(userId, CAMERA, streamType(quality));
        }
    }

    @Override
    public int setRemoteVideoStreamType(String userId, BJYRtcCommon.DualStreamType dualStreamType) {
        // Passed to the engine as is; the model's definition is not updated.
        return manager.engine.setRemoteVideoStreamType(userId, CAMERA, dualStreamType);
    }

    @Override
    public void mute() {
        manager.engine.muteAllRemoteAudio(true);
    }

    @Override
    public void unMute() {
        manager.engine.muteAllRemoteAudio(false);
    }

    @Override
    public void enableSpeakerPhone(boolean enable) {
        manager.engine.enableSpeakerphone(enable);
    }

    @Override
    public boolean isRemoteAudioAvailable(String userId) {
        return audioAvailable.contains(userId);
    }

    @Override
    public boolean isRemoteVideoAvailable(String userId) {
        return videoAvailable.contains(userId);
    }

    /** The RTC engines reach their media servers over UDP only; there is no CDN to play from. */
    @Override
    public boolean setLinkType(LPConstants.LPLinkType linkType) {
        // True only for UDP, and the player's linkType is left unchanged.
        return linkType == LPConstants.LPLinkType.UDP;
    }

    @Override
    public boolean setLinkTypeTcpWithCdn(String cdnType) {
        return setLinkType(LPConstants.LPLinkType.TCP);
    }

    /** The engine joins again through the next of the media servers the signalling server gave. */
    @Override
    public boolean switchUdpDownLinkServer() {
        // Read as a JSON object whose values are arrays of addresses, all flattened in key order.
        String servers = manager.engine.getMediaServers();
        if (servers == null) {
            return false;
        }
        List<String> list = new ArrayList<>();
        try {
            JSONObject byType = new JSONObject(servers);
            for (Iterator<String> types = byType.keys(); types.hasNext(); ) {
                JSONArray addresses = byType.getJSONArray(types.next());
                for (int i = 0; i < addresses.length(); i++) {
                    list.add(addresses.getString(i));
                }
            }
        } catch (JSONException e) {
            LPLogger.e(TAG, "media servers unreadable: " + servers);
            return false;
        }
        if (list.size() < 2) {
            return false;
        }
        // Example: with list a, b, c and mediaServer null, indexOf gives -1, so a is picked; the
        // next call picks b, and after c it wraps to a. A server no longer listed also leads to
        // the first entry.
        mediaServer = list.get((list.indexOf(mediaServer) + 1) % list.size());
        manager.engine.switchMediaServer(mediaServer);
        return true;
    }

    //===================== the engine's events, on the main thread unless said =====================

    /** On the engine's thread: the subscription failed or was lost, so a later publish of the user subscribes again. */
    @Override
    void onPlayFailed(String userId) {
        // Dropping the subscription lets a later publish of the user subscribe again.
        subscribed.remove(userId);
        super.onPlayFailed(userId);
    }

    /** Another user publishes: if played, the stream is subscribed (again). */
    void onPublishResult(int sessionType, String userId) {
        publishers.add(userId);
        LPAVMediaModel model = chmUserStream.get(userId);
        // Only a played user who is not subscribed is played again.
        if (model != null && !subscribed.contains(userId)) {
            play(model);
        }
    }

    void onUnpublishResult(int sessionType, String userId) {
        // The played entry stays in chmUserStream, so when the user publishes again
        // onPublishResult plays it.
        publishers.remove(userId);
        audioAvailable.remove(userId);
        videoAvailable.remove(userId);
        subscribed.remove(userId);
    }

    void onSubscribeResult(String userId, int sessionType, String reason) {
        LPLogger.d(TAG, "subscribed " + userId + ", session type " + sessionType);
    }

    void onUnsubscribeResult(String userId, int sessionType) {
        audioAvailable.remove(userId);
        videoAvailable.remove(userId);
        LPAVMediaModel model = chmUserStream.get(userId);
        // Plays again only after an unsubscribe this player asked for. playAVClose has already
        // removed the model, so it stays closed; a replay keeps the model, so it resumes here.
        if (unsubscribing.remove(userId) && model != null) {
            play(model);
        }
    }

    void onFirstFrameAvailable(String userId, int sessionType) {
        onPlaySuccess(userId, true);
    }

    /** On the engine's thread. */
    void onFrameResolutionChanged(String userId, int sessionType, int width, int height) {
        onVideoSize(userId, width, height);
    }

    void onVideoResolution(String userId, int level) {
        LPLogger.d(TAG, "video of " + userId + " at resolution level " + level);
    }

    void onRemoteVideoAvailable(String userId, int sessionType) {
        videoAvailable.add(userId);
        LPAVMediaModel model = chmUserStream.get(userId);
        // Video that arrives for an audio-only stream is muted again.
        if (model != null && !model.video) {
            manager.engine.muteRemoteVideo(userId, true, CAMERA);
        }
    }

    void onRemoteAudioAvailable(String userId, int sessionType) {
        audioAvailable.add(userId);
        // onPlaySuccess ignores users who are not played.
        onPlaySuccess(userId, false);
    }
}
