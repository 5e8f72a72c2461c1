/*
 * Holds the state every vendor adapter shares (observer, encoder config, publish and camera flags)
 * and declares the engine operations each adapter must provide. It also keeps a map from user id
 * to that user's CDN stream. stopOrRestartAvStream is the one place players are released or
 * opened, and playAV, playAVClose and release all go through it. An entry outlives its player:
 * stopping keeps the url and options for a later restart, and only playAVClose and release remove
 * entries.
 */
package com.baijiayun.bjyrtcengine;

import android.content.Context;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.iPlayer.IRenderView;
import com.baijiayun.bjyrtcengine.iPlayer.bjyMediaPlayer;
import com.baijiayun.bjyrtcsdk.VideoEncConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One vendor engine under BJYRtcEngine. Besides the engine's calls it plays users' streams pulled
 * from a CDN (playAV), which it stops and pulls again on request.
 */
public abstract class BaseAdapter {

    /** A stream pulled from a CDN and what it was opened with. */
    private static class PullStream {
        String url;
        boolean audioOnly;
        boolean videoOnly;
        IRenderView render;
        /**
         * Null while the stream is stopped. Each restart replaces it with a new player.
         */
        bjyMediaPlayer player;
    }

    protected Context mContext;
    protected BJYRtcEventObserver mRtcEventObserver;
    protected VideoEncConfig mVideoEncConfig;
    protected String mLocalUserId;
    protected boolean isAudioAttached;
    protected boolean mSelfPublished;
    protected boolean bFrontCamera = true;
    /** Milliseconds between key frames, from the room's "webrtc_ext"; 0 leaves the engine's own. */
    protected int mKeyframeInterval;
    /**
     * Keyed by user id, so each user has at most one pulled stream.
     */
    private final Map<String, PullStream> mPullStreams = new HashMap<>();

    public BaseAdapter(Context context) {
        mContext = context;
    }

    /** Stops the pulled streams. */
    public void release() {
        // A null uid stops every stream, and clear then drops the entries too.
        stopOrRestartAvStream(true, null);
        mPullStreams.clear();
    }

    /**
     * Stops a user's pulled stream, or pulls it again as it was opened; a null uid means all of
     * them.
     */
    public void stopOrRestartAvStream(boolean stop, String uid) {
        for (Map.Entry<String, PullStream> entry : new ArrayList<>(mPullStreams.entrySet())) {
            // With a uid, only that key is handled, so an unknown uid does nothing.
            if (uid != null && !uid.equals(entry.getKey())) {
                continue;
            }
            PullStream stream = entry.getValue();
            // The old player is released in both modes, so a restart never leaves two players for
            // one user.
            if (stream.player != null) {
                stream.player.release();
                stream.player = null;
            }
            if (!stop) {
                stream.player = new bjyMediaPlayer();
                stream.player.setObserver(new MediaPlayerObserver(this, stream.player, entry.getKey()));
                // With audioOnly, open gets a null render, so no video is drawn. videoOnly is
                // passed to open unchanged.
                stream.player.open(stream.url, stream.audioOnly ? null : stream.render, stream.videoOnly);
            }
        }
    }

    /** Reads the room's "webrtc_ext" settings: "keyframe_interval" in milliseconds. */
    protected void parseWebrtcExt(Map<String, Object> webrtcExt) {
        Object interval = webrtcExt.get("keyframe_interval");
        // A missing or non-number value leaves the earlier interval in place, which is 0 at first.
        if (interval instanceof Number) {
            mKeyframeInterval = ((Number) interval).intValue();
        }
    }

    /** Pulls the stream at url for the user into render, replacing the user's earlier one. */
    public void playAV(String url, String uid, boolean audioOnly, boolean videoOnly, IRenderView render, int sessionType) {
        // Releases the user's current player before put below replaces the entry. Without this,
        // the old player would be lost unreleased.
        stopOrRestartAvStream(true, uid);
        PullStream stream = new PullStream();
        stream.url = url;
        stream.audioOnly = audioOnly;
        stream.videoOnly = videoOnly;
        stream.render = render;
        mPullStreams.put(uid, stream);
        // Opens the new player from the stored options, the same path a restart takes.
        stopOrRestartAvStream(false, uid);
    }

    public void playAVClose(String url, int sessionType) {
        // Matches on url rather than uid, so every user pulling that url is closed. Iterating a
        // copy lets entries be removed inside the loop.
        for (Map.Entry<String, PullStream> entry : new ArrayList<>(mPullStreams.entrySet())) {
            if (entry.getValue().url.equals(url)) {
                stopOrRestartAvStream(true, entry.getKey());
                mPullStreams.remove(entry.getKey());
            }
        }
    }

    /** Only the WebRTC engine writes its connections' stats to the log. */
    public void enableLogReport(boolean enable) {
    }

    public abstract boolean initEngine(Map<String, Object> options);

    public abstract void setRtcEngineObserver(BJYRtcEventObserver observer);

    public abstract String getSdkVersion();

    public abstract boolean doTest();

    public abstract boolean isH264VideoCodecSupported();

    public abstract BJYRtcEngine.BJYVideoCanvas createVideoCanvas(boolean isLocalView);

    public abstract int joinRoom(Map<String, Object> options);

    public abstract void dispose();

    public abstract void startPreview(BJYRtcEngine.BJYVideoCanvas canvas);

    public abstract void stopPreview();

    public abstract int switchCamera();

    public abstract void setLocalVideoMirror(boolean mirror);

    public abstract void publish(boolean audioAttached, boolean videoAttached);

    public abstract void unpublish();

    public abstract int muteLocalMic(boolean mute);

    public abstract int muteLocalCamera(boolean mute);

    public abstract boolean isVideoAttached();

    public abstract void changeVideoResolutionByLevel(int level);

    public abstract void changeVideoResolutionByLevel(int width, int height);

    public abstract int enableDualStreamMode(boolean enable);

    public abstract int enableSpeakerphone(boolean enable);

    public abstract void subscribe(String uid, boolean hasAudio, boolean hasVideo, int sessionType);

    public abstract void unsubscribe(String uid, int sessionType);

    public abstract void play(String uid, BJYRtcEngine.BJYVideoCanvas canvas, int sessionType);

    public abstract void unmuteRemoteVideo(String uid, BJYRtcEngine.BJYVideoCanvas canvas, int sessionType);

    public abstract void muteRemoteAudio(String uid, boolean mute, int sessionType);

    public abstract void muteRemoteVideo(String uid, boolean mute, int sessionType);

    public abstract void muteAllRemoteAudio(boolean mute);

    public abstract void muteAllRemoteVideo(boolean mute);

    public abstract int setRemoteVideoStreamType(String uid, int sessionType, BJYRtcCommon.DualStreamType streamType);

    public abstract int setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType streamType);

    public abstract boolean getRemoteStreamStatus(String uid, int sessionType);

    public abstract void saveScreenshot(String uid, int sessionType) throws IOException;

    public abstract void setRtcLagConfigs(int frame, int loss, int frameDomain, int lossDomain);

    public abstract void phoneStateChanged(boolean isIncoming);

    public abstract String getMediaServers();

    public abstract boolean switchMediaServer(String serverUrl);
}
