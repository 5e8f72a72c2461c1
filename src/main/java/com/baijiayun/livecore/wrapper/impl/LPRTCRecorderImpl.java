/*
 * Publishes the user's microphone and camera through the manager's RTC engine and turns the
 * engine's callbacks into recorder state. A publish asked for before a successful join is held in
 * pendingPublish and started from onJoinRoomResult. publishedAudio and publishedVideo record which
 * tracks that publish carried, so applyAudio and applyVideo can mute a carried track but must
 * publish again to add one. The room hears of a publish from the engine's results.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.view.View;
import android.view.ViewGroup;

import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPMediaResolutionModel;
import com.baijiayun.livecore.models.LPVideoScreenshot;
import com.baijiayun.livecore.utils.LPLogger;

import java.util.HashMap;

/**
 * The recorder over the RTC engine. A publish asked for before the engine joined the room waits for
 * the join. Detaching mutes the track; attaching one that was not published publishes again.
 */
class LPRTCRecorderImpl extends LPRecorderBase {
    private static final String TAG = "LPRTCRecorderImpl";
    private static final int CAMERA = 0;

    /**
     * Written only inside onJoinRoomResult's posted task; false until the engine reports code 0.
     */
    private boolean joined;
    private boolean pendingPublish;
    /**
     * The tracks carried by the last engine publish; a track attached later but not carried here
     * forces a republish.
     */
    private boolean publishedAudio;
    private boolean publishedVideo;
    private BJYRtcEngine.BJYVideoCanvas canvas;

    LPRTCRecorderImpl(LPAVManagerImpl manager) {
        super(manager);
    }

    LPParameter<LPConstants.VolumeLevel> getVolumeParameter() {
        return volume;
    }

    LPParameter<BJYRtcEventObserver.LocalStreamStats> getUpLinkStatsParameter() {
        return upLinkStats;
    }

    LPParameter<LPVideoScreenshot> getScreenshotParameter() {
        return screenshots;
    }

    LPParameter<LPConstants.MediaNetworkQuality> getNetworkQualityParameter() {
        return networkQuality;
    }

    @Override
    void startPublishing() {
        // Before the join the request is only remembered; onJoinRoomResult calls this again once
        // joined, reading the attached flags as they are then.
        pendingPublish = !joined;
        if (joined) {
            // Recorded before publishing so applyAudio and applyVideo can tell a muted track that
            // was carried from one missing from the publish.
            publishedAudio = audioAttached;
            publishedVideo = videoAttached;
            manager.engine.publish(audioAttached, videoAttached);
        }
    }

    @Override
    void stopPublish() {
        pendingPublish = false;
        manager.engine.unpublish();
    }

    private void republish() {
        // The old publish is dropped first so the new one carries the current audio and video
        // flags.
        manager.engine.unpublish();
        startPublishing();
    }

    @Override
    public boolean isPublishing() {
        // A pending publish counts, so stopPublishing still reaches stopPublish, which clears it
        // before the join.
        return pendingPublish || manager.engine.isPublished();
    }

    @Override
    void applyAudio() {
        // Not published yet: only the flag is kept, and the next startPublishing takes it up.
        if (!manager.engine.isPublished()) return;
        // Attaching a track the publish does not carry needs a new publish; otherwise the mic is
        // muted on detach and unmuted on a later attach.
        if (audioAttached && !publishedAudio) republish();
        else manager.engine.muteLocalMic(!audioAttached);
    }

    @Override
    void applyVideo() {
        if (!manager.engine.isPublished()) return;
        if (videoAttached && !publishedVideo) republish();
        else manager.engine.muteLocalCamera(!videoAttached);
    }

    @Override
    void applyDefinition() {
        manager.engine.setVideoResolution(definition.getWidth(), definition.getHeight());
    }

    /** The engine joins the room again through that media server. */
    @Override
    void applyLink() {
        manager.engine.switchMediaServer(upLinkServer.ipAddr);
    }

    @Override
    public LPMediaResolutionModel getResolution() {
        BJYRtcEngine.BJYVideoResolution resolution = manager.engine.getVideoResolution();
        // Falls back to the chosen definition's size while the engine reports no resolution.
        return resolution == null ? super.getResolution() : new LPMediaResolutionModel(resolution.width, resolution.height);
    }

    /** The RTC engines send to their media servers over UDP only; there is no CDN to push to. */
    @Override
    public boolean setLinkType(LPConstants.LPLinkType linkType) {
        return linkType == LPConstants.LPLinkType.UDP;
    }

    @Override
    public boolean setTcpWithCdn(String cdnType) {
        // The CDN type is not used; TCP is refused, so this returns false.
        return setLinkType(LPConstants.LPLinkType.TCP);
    }

    @Override
    public void switchCamera() {
        manager.engine.switchCamera();
    }

    @Override
    public boolean getCameraOrientation() {
        return manager.engine.isFrontCamera();
    }

    private static View viewOf(BJYRtcEngine.BJYVideoCanvas canvas) {
        // The same choice is made when adding and removing, so stopPreview removes the view that
        // setPreview added.
        return canvas.getCanvas() != null ? canvas.getCanvas() : canvas.getRenderView();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T getPreview() {
        return canvas == null ? null : (T) viewOf(canvas);
    }

    @Override
    public void setPreview(LPCameraView cameraView) {
        // Any earlier canvas is disposed and its view taken out first, so only one engine canvas
        // feeds the camera view.
        stopPreview();
        this.cameraView = cameraView;
        canvas = manager.engine.createVideoCanvas(true);
        cameraView.addView(viewOf(canvas), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        manager.engine.startPreview(canvas);
    }

    @Override
    void stopPreview() {
        // Without a canvas there is nothing to do, so release and invalidVideo may call this
        // repeatedly.
        if (canvas == null) {
            return;
        }
        manager.engine.stopPreview();
        cameraView.removeView(viewOf(canvas));
        canvas.dispose();
        canvas = null;
        cameraView = null;
    }

    @Override
    public int enableDualStreamMode(boolean enable) {
        return manager.engine.enableDualStreamMode(enable);
    }

    /** userId: the user whose video is shot, this user's preview or a played one; the stream gives the file. */
    @Override
    public void takeVideoScreenshot(String userId) {
        manager.engine.saveScreenshot(userId, CAMERA);
    }

    @Override
    public void setLocalVideoMirror(boolean isMirror) {
        manager.engine.setLocalVideoMirror(isMirror);
    }

    //===================== the engine's events =====================

    /** On the engine's thread. */
    void onJoinRoomResult(int code) {
        // Posted, so the flags are set and startPublishing runs on the main thread rather than the
        // engine's.
        mainHandler.post(() -> {
            joined = code == 0;
            // On failure pendingPublish is kept, so a later successful join result still starts
            // the publish.
            if (!joined) {
                LPLogger.e(TAG, "the RTC engine could not join the room: " + code);
            } else if (pendingPublish) {
                startPublishing();
            }
        });
    }

    /** 20004: a publish failed or timed out, and is tried again. */
    void onOccurError(BJYRtcErrors error) {
        // Only a publish the engine still reports as standing is redone.
        if (manager.engine.isPublished()) {
            republish();
        }
    }

    /** On the engine's thread: the media server, as "host" or "host:port". */
    void onPublishServerReceived(String server) {
        int colon = server.lastIndexOf(':');
        // The port is what follows the last colon, and only a run of digits counts: host:443 gives
        // host and port 443, while host, host: or host:abc keep the whole string with port 0.
        String port = colon < 0 ? "" : server.substring(colon + 1);
        upLinkServer = port.matches("\\d+") ? new LPIpAddress(server.substring(0, colon), Integer.parseInt(port)) : new LPIpAddress(server, 0);
    }

    void onPublishResult(int sessionType, String userId) {
        // Sent on the engine's result with the attached flags as they stand then; the session type
        // and user id are not used.
        sendMediaSignal("media_publish");
    }

    void onUnpublishResult(int sessionType, String userId) {
        sendMediaSignal("media_unpublish");
    }

    void onStreamInfo(HashMap<String, String> info) {
        LPLogger.d(TAG, "up stream info " + info);
    }
}
