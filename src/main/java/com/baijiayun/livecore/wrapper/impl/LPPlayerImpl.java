/*
 * play looks up the publisher's stream name in chmUserMediaModel and opens it on the server picked
 * by server(), under the model's stream number. Changing the link type or down-link server replays
 * every played stream. Engine events arrive by stream number; userOf turns the number into a user
 * through streamOf, or into the current user through the recorder's number, and then passes it to
 * the AVListener.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;
import android.media.AudioManager;
import android.view.SurfaceView;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.wrapper.model.LPAVMediaModel;

import java.util.List;

/**
 * The player over the legacy LivePlayer: it plays a publisher's stream, by the name the room's
 * "media_publish" signal gave, from one of the room's down-link servers over UDP, or from a CDN
 * over TCP. The engine tells of each stream by the player's number for it.
 */
class LPPlayerImpl extends LPPlayerBase {
    /**
     * Only ever grows and is taken modulo the list size. Example: with 3 servers, an index of 4
     * picks the second one.
     */
    private int serverIndex;
    private String cdnType;

    LPPlayerImpl(LPAVManagerImpl manager) {
        super(manager);
    }

    private List<LPIpAddress> servers() {
        return manager.sdkContext.getRoomInfo().downLinkServers;
    }

    private String server() {
        // Over TCP the CDN name is used, which is null unless setLinkTypeTcpWithCdn stored one.
        if (linkType == LPConstants.LPLinkType.TCP) {
            return cdnType;
        }
        List<LPIpAddress> servers = servers();
        return servers == null || servers.isEmpty() ? null : servers.get(serverIndex % servers.size()).toString();
    }

    @Override
    void play(LPAVMediaModel model) {
        LPMediaModel media = getChmUserMediaModel().get(model.userId);
        // Without the publisher's media model there is no stream name, so the failure goes to the
        // listeners and nothing is opened.
        if (media == null) {
            onPlayFailed(model.userId);
            return;
        }
        SurfaceView surface = null;
        if (model.video) {
            // A new SurfaceView is made on each play; showVideo takes out the one made before.
            surface = new SurfaceView(model.videoView.getContext());
            showVideo(model, surface);
        }
        // The boolean asks the engine for the low quality only when the definition is LOW.
        manager.livePlayer.playAV(model.streamId, media.streamName, server(), surface, model.definition == LPConstants.VideoDefinition.LOW);
    }

    @Override
    void close(LPAVMediaModel model) {
        manager.livePlayer.closeAV(model.streamId);
        removeVideo(model);
    }

    private void replayAll() {
        for (String userId : chmUserStream.keySet()) {
            replay(userId);
        }
    }

    /** The engine sends a stream in the quality it is opened with, so it is opened again. */
    @Override
    public void changeVideoDefinition(String userId, LPConstants.VideoDefinition quality) {
        LPAVMediaModel model = chmUserStream.get(userId);
        if (model != null) {
            model.definition = quality;
            replay(userId);
        }
    }

    @Override
    public int setRemoteVideoStreamType(String userId, BJYRtcCommon.DualStreamType dualStreamType) {
        // -1 for a user who is not played, otherwise 0 once the stream has been reopened in the
        // new quality.
        if (!chmUserStream.containsKey(userId)) {
            return -1;
        }
        changeVideoDefinition(userId, dualStreamType == BJYRtcCommon.DualStreamType.VIDEO_STREAM_LOW
                ? LPConstants.VideoDefinition.LOW : LPConstants.VideoDefinition.HIGH);
        return 0;
    }

    @Override
    public void mute() {
        manager.livePlayer.setOutputMute(true);
    }

    @Override
    public void unMute() {
        manager.livePlayer.setOutputMute(false);
    }

    /**
     * Goes through the system AudioManager, not the legacy engine.
     */
    @Override
    public void enableSpeakerPhone(boolean enable) {
        ((AudioManager) manager.sdkContext.getContext().getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(enable);
    }

    @Override
    public boolean isRemoteAudioAvailable(String userId) {
        LPMediaModel media = getChmUserMediaModel().get(userId);
        return media != null && media.audioOn;
    }

    @Override
    public boolean isRemoteVideoAvailable(String userId) {
        LPMediaModel media = getChmUserMediaModel().get(userId);
        return media != null && media.videoOn;
    }

    @Override
    public boolean setLinkType(LPConstants.LPLinkType linkType) {
        // The field is set before replayAll, so server() already sees the new type when each
        // stream reopens; the result is always true.
        this.linkType = linkType;
        linkTypes.setParameter(linkType);
        replayAll();
        return true;
    }

    @Override
    public boolean setLinkTypeTcpWithCdn(String cdnType) {
        // Stored before switching, so the TCP replay finds the CDN name.
        this.cdnType = cdnType;
        return setLinkType(LPConstants.LPLinkType.TCP);
    }

    @Override
    public boolean switchUdpDownLinkServer() {
        List<LPIpAddress> servers = servers();
        // With fewer than two servers there is nothing to switch to, so no stream is replayed.
        if (servers == null || servers.size() < 2) {
            return false;
        }
        serverIndex++;
        replayAll();
        return true;
    }

    //===================== the legacy engine's events, by stream number =====================

    private String userOf(int streamId) {
        LPAVMediaModel model = streamOf(streamId);
        if (model != null) {
            return model.userId;
        }
        // A number that no played stream has is checked against the recorder's; if it matches
        // neither, the result is null and the event is dropped.
        return streamId == manager.recorder.getStreamId() ? manager.sdkContext.getCurrentUser().getUserId() : null;
    }

    void onAVConnectFailed(int streamId, LPAVListener avListener) {
        String userId = userOf(streamId);
        if (userId != null) {
            avListener.onAVConnectFailed(userId);
        }
    }

    /**
     * Losing the down-link server is handled as a connect failure of that stream.
     */
    void onDownserverDisconnect(int streamId, LPAVListener avListener) {
        onAVConnectFailed(streamId, avListener);
    }

    void onStreamVideoSizeChanged(int streamId, int width, int height) {
        LPAVMediaModel model = streamOf(streamId);
        if (model != null) {
            onVideoSize(model.userId, width, height);
        }
    }

    void onAVPlaySuccess(int streamId) {
        LPAVMediaModel model = streamOf(streamId);
        if (model != null) {
            // Passes the model's video flag, so success on a stream showing video counts as its
            // first frame.
            onPlaySuccess(model.userId, model.video);
        }
    }

    void onAVPlayFailed(int streamId, LPAVListener avListener) {
        String userId = userOf(streamId);
        if (userId != null) {
            avListener.onAVPlayFailed(userId);
        }
    }

    void onAVPlayLag(int streamId, int lagTip, LPAVListener avListener) {
        String userId = userOf(streamId);
        if (userId != null) {
            avListener.onPlayLag(userId, lagTip);
        }
    }

    /** The engine lost the stream's server: it is played from the next one, if the room has another. */
    void onAVPlaySwitch(int streamId, LPAVListener avListener) {
        LPAVMediaModel model = streamOf(streamId);
        if (model == null) {
            return;
        }
        List<LPIpAddress> servers = servers();
        // Over TCP, or with fewer than two UDP servers, the stream cannot move and is reported as
        // failed.
        if (linkType == LPConstants.LPLinkType.TCP || servers == null || servers.size() < 2) {
            avListener.onAVPlayFailed(model.userId);
            return;
        }
        // The index moves on the engine's thread, but the replay is posted to the main thread
        // because play creates views.
        serverIndex++;
        mainHandler.post(() -> replay(model.userId));
    }
}
