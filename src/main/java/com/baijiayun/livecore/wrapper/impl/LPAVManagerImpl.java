/*
 * The constructor picks the engine from the room info and builds a player and a recorder that hold
 * this manager and read its package fields (sdkContext, engine, livePlayer, recorder) back. engine
 * stays null in a legacy room, and later methods use that to tell the two paths apart. Failures
 * reported per user reach AVListener, which sends them to the recorder for the current user and to
 * the player for everyone else. release stops statistics, then the recorder and the player, and
 * only then the engine, so closing streams can still reach it.
 */
package com.baijiayun.livecore.wrapper.impl;

import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.listener.OnWebrtcStreamStatsListener;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.ixtavan.baijiashilian.liveplayer.LivePlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * The room's audio and video: in a WebRTC room the RTC engine (this SDK's own WebRTC engine unless
 * the room names another) with LPRTCPlayerImpl and LPRTCRecorderImpl, else the legacy LivePlayer
 * with LPPlayerImpl and LPRecorderImpl. The engine's events come through AVManagerEventObserver or
 * LivePlayerEventAdapter.
 */
public class LPAVManagerImpl {
    private static final String TAG = "LPAVManagerImpl";

    final LPSDKContext sdkContext;
    final LPPlayer player;
    final LPRecorder recorder;
    /**
     * The one listener object the engine events are routed through; a failure is sent to the
     * recorder or the player according to the user id.
     */
    final LPAVListener avListener = new AVListener();
    LPStreamStatsCollector streamStatsCollector;
    /**
     * volatile, so the write in release is seen by reads on other threads.
     */
    volatile boolean isReleased;
    BJYRtcEngine engine;
    LivePlayer livePlayer;
    private int streamCount;

    public LPAVManagerImpl(LPSDKContext sdkContext) {
        // Set first because the player's constructor subscribes through sdkContext.
        this.sdkContext = sdkContext;
        LPEnterRoomNative info = sdkContext.getRoomInfo();
        // The legacy path returns early and never sets engine, which is why release and the other
        // engine calls test engine against null.
        if (!info.useWebRTC) {
            livePlayer = new LivePlayer(sdkContext.getContext());
            player = new LPPlayerImpl(this);
            recorder = new LPRecorderImpl(this);
            livePlayer.setLivePlayerListener(new LivePlayerEventAdapter(this));
            return;
        }
        engine = BJYRtcEngine.getInstance(sdkContext.getContext());
        player = new LPRTCPlayerImpl(this);
        recorder = new LPRTCRecorderImpl(this);
        // The observer is set before initEngine and joinRoom, so it is already in place for any
        // event they raise.
        engine.setRtcEngineObserver(new AVManagerEventObserver(this));
        // Copied into a new map, so adding engine_type leaves the room info's own webrtcInfo map
        // unchanged.
        Map<String, Object> options = info.webrtcInfo == null ? new HashMap<>() : new HashMap<>(info.webrtcInfo);
        options.put("engine_type", info.webrtcType == null ? BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BJY : info.webrtcType);
        // On refusal the room is never joined, but the player and recorder already exist and
        // engine is non-null, so release still disposes it.
        if (!engine.initEngine(options)) {
            LPLogger.e(TAG, "the RTC engine " + options.get("engine_type") + " refused to start");
            return;
        }
        Map<String, Object> room = new HashMap<>();
        room.put("uid", sdkContext.getCurrentUser().getUserId());
        room.put("roomid", String.valueOf(info.roomId));
        room.put("webrtc_info", info.webrtcInfo);
        // A non-zero result is only logged; there is no retry.
        int result = engine.joinRoom(room);
        if (result != 0) {
            LPLogger.e(TAG, "joinRoom failed: " + result);
        }
    }

    public LPPlayer getPlayer() {
        return player;
    }

    public LPRecorder getRecorder() {
        return recorder;
    }

    /** The users whose streams the player plays. */
    Iterable<String> getSubscribedUserIds() {
        // The cast holds because both constructor paths build an LPPlayerBase subclass. The keys
        // are a live view of the played streams.
        return ((LPPlayerBase) player).chmUserStream.keySet();
    }

    /** A number for a new stream sent up or played, told apart in the legacy player's events. */
    synchronized int nextStreamId() {
        // Synchronized pre-increment, so the first number is 1 and no two streams of one manager
        // share a number; legacy events are matched back to streams through it.
        return ++streamCount;
    }

    boolean isCurrentUser(String userId) {
        // False for a null userId, since the comparison calls equals on the current user's id.
        return sdkContext.getCurrentUser().getUserId().equals(userId);
    }

    static void onStreamEvent(String userId, int type) {
        AliYunLogHelper.getInstance().addDebugLog("stream event of " + userId + ", session type " + type);
    }

    /** Statistics go to the listener every interval seconds; none when the listener is null. */
    public void setStreamStatsListener(int interval, OnWebrtcStreamStatsListener listener) {
        // The old collector is stopped before it is replaced, so at most one runs at a time.
        if (streamStatsCollector != null) {
            streamStatsCollector.stop();
        }
        // No collector in a legacy room, because engine is null there; release passes a null
        // listener to stop any collector that is running.
        streamStatsCollector = listener == null || engine == null ? null : new LPStreamStatsCollector(interval, listener);
    }

    public void setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType type) {
        if (engine != null) {
            engine.setRemoteDefaultVideoStreamType(type);
        }
    }

    public void release() {
        isReleased = true;
        setStreamStatsListener(0, null);
        // The recorder and player release before the engine is disposed, because the player's
        // close may still call the engine, for example to unsubscribe.
        recorder.release();
        player.release();
        if (engine != null) {
            engine.dispose();
        } else {
            livePlayer.release();
        }
    }

    static LPConstants.VolumeLevel toVolumeLevel(int level) {
        // Engine levels mapped by thresholds: 0 or less gives NONE, 50 gives LOW, 85 gives LOW, 86
        // gives MIDDLE, 160 gives MIDDLE and 200 gives HIGH.
        return level <= 0 ? LPConstants.VolumeLevel.NONE : level <= 85 ? LPConstants.VolumeLevel.LOW
                : level <= 160 ? LPConstants.VolumeLevel.MIDDLE : LPConstants.VolumeLevel.HIGH;
    }

    /** A failure of the user's own stream stops the publishing; of another's, the player's listeners hear it. */
    private class AVListener implements LPAVListener {
        /**
         * The user id decides the target. For the current user the recorder stops publishing; for
         * anyone else the player's onPlayFailed runs, and in the RTC player that also drops the
         * subscription.
         */
        private void failed(String userId) {
            if (isCurrentUser(userId)) {
                ((LPRecorderBase) recorder).onPublishFailed();
            } else {
                ((LPPlayerBase) player).onPlayFailed(userId);
            }
        }

        @Override
        public void onAVConnectFailed(String userId) {
            failed(userId);
        }

        @Override
        public void onAVPublishFailed(String userId) {
            failed(userId);
        }

        @Override
        public void onAVPlayFailed(String userId) {
            failed(userId);
        }

        @Override
        public void onPlayLag(String userId, int lagTip) {
            ((LPPlayerBase) player).onPlayLag(userId, lagTip);
        }

        /**
         * The mode flag is not used; false tells the recorder the failed device is the camera.
         */
        @Override
        public void onOpenCameraFailed(boolean isHardMode) {
            ((LPRecorderBase) recorder).onDeviceFailed(false);
        }

        /**
         * The flag is not used; true tells the recorder the failed device is the microphone.
         */
        @Override
        public void onOpenAudioRecordFailed(boolean isHardSoftPattern) {
            ((LPRecorderBase) recorder).onDeviceFailed(true);
        }

        /**
         * The raw engine level becomes a VolumeLevel through toVolumeLevel before it reaches the
         * recorder's volume stream.
         */
        @Override
        public void onAVSpeechLevelReport(int level) {
            ((LPRecorderBase) recorder).volume.setParameter(toVolumeLevel(level));
        }

        @Override
        public void onAVAudioData(byte[] data) {
            ((LPRecorderBase) recorder).audioData.onNext(data);
        }
    }
}
