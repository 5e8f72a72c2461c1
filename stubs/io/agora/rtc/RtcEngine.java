package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Agora's RtcEngine, a native engine with a cloud behind it that cannot run here.
 * Channels are kept in this process: each engine made by create and joined to a channel is told of
 * the broadcasters in it (every user under the communication profile 0, role 1 under the live
 * profile 1). It keeps the channel, role, local audio and video (enabled, muted, previewed) and the
 * remote mutes and views, and calls its handler on the main thread: channel joined, users joined
 * and offline, the first remote frame decoded in a remote view, and the local video statistics
 * every two seconds. No media flows: a broadcaster sends 640x360 video at 15 frames a second while
 * video and local video are enabled, unmuted and previewed.
 */
public class RtcEngine {
    private static final int BROADCASTER = 1;
    private static final int FRAME_RATE = 15;
    private static final int STATISTICS_PERIOD = 2000;
    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private static RtcEngine current;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable statistics = this::sendStatistics;
    private final IRtcEngineEventHandler eventHandler;
    private String channel;
    private int uid;
    private int profile;
    private int role = 2;
    private boolean videoEnabled, previewing, audioMuted, videoMuted, allAudioMuted, allVideoMuted, dualStream, speakerphone;
    private boolean localVideoEnabled = true;
    private boolean frontCamera = true;
    private int mirrorMode;
    private int defaultStreamType;
    private VideoCanvas localCanvas;
    private final Set<Integer> mutedAudio = new HashSet<>();
    private final Set<Integer> mutedVideo = new HashSet<>();
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private final Map<Integer, Integer> streamTypes = new HashMap<>();
    /** What this engine was told of each remote broadcaster: joined, first frame decoded. */
    private final Map<Integer, boolean[]> told = new HashMap<>();

    private RtcEngine(IRtcEngineEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new Exception("An app id is needed");
        }
        current = new RtcEngine(handler);
        return current;
    }

    /** Leaves the channel of the engine made last. */
    public static synchronized void destroy() {
        if (current != null) {
            current.leaveChannel();
            current = null;
        }
    }

    /**
     * A fixed string here, unlike Agora, which returns the version number.
     */
    public static String getSdkVersion() {
        return "RtcEngine stand-in";
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public void setChannelProfile(int profile) {
        this.profile = profile;
    }

    public void enableVideo() {
        videoEnabled = true;
        changed();
    }

    public void setClientRole(int role) {
        this.role = role;
        changed();
    }

    /**
     * The token is ignored, and uid 0 stays 0, whereas Agora assigns a uid and reports it in
     * onJoinChannelSuccess.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        leaveChannel();
        channel = channelName;
        uid = optionalUid;
        channels.computeIfAbsent(channel, key -> new ArrayList<>()).add(this);
        long start = SystemClock.uptimeMillis();
        handler.post(() -> eventHandler.onJoinChannelSuccess(channelName, optionalUid, (int) (SystemClock.uptimeMillis() - start)));
        changed();
        handler.postDelayed(statistics, STATISTICS_PERIOD);
        return 0;
    }

    public void leaveChannel() {
        if (channel == null) {
            return;
        }
        String left = channel;
        channels.get(left).remove(this);
        channel = null;
        told.clear();
        handler.removeCallbacks(statistics);
        handler.post(() -> sync(left));
    }

    public void muteLocalAudioStream(boolean muted) {
        audioMuted = muted;
    }

    public void muteLocalVideoStream(boolean muted) {
        videoMuted = muted;
        changed();
    }

    public void enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        changed();
    }

    public void setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
    }

    public void startPreview() {
        previewing = true;
        changed();
    }

    public void stopPreview() {
        previewing = false;
        changed();
    }

    /**
     * Only flips a flag here; Agora switches between the front and rear cameras.
     */
    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    /** 1 mirrors the preview, 2 does not. */
    public void setLocalVideoMirrorMode(int mode) {
        mirrorMode = mode;
    }

    public void setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvases.put(canvas.uid, canvas);
        changed();
    }

    public void muteRemoteAudioStream(int uid, boolean muted) {
        if (muted) mutedAudio.add(uid); else mutedAudio.remove(uid);
    }

    public void muteRemoteVideoStream(int uid, boolean muted) {
        if (muted) mutedVideo.add(uid); else mutedVideo.remove(uid);
        changed();
    }

    public void muteAllRemoteAudioStreams(boolean muted) {
        allAudioMuted = muted;
    }

    public void muteAllRemoteVideoStreams(boolean muted) {
        allVideoMuted = muted;
        changed();
    }

    public int enableDualStreamMode(boolean enabled) {
        dualStream = enabled;
        return 0;
    }

    /** 0 high stream, 1 low stream. */
    public void setRemoteVideoStreamType(int uid, int streamType) {
        streamTypes.put(uid, streamType);
    }

    public void setRemoteDefaultVideoStreamType(int streamType) {
        defaultStreamType = streamType;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    private boolean broadcaster() {
        return profile == 0 || role == BROADCASTER;
    }

    private boolean sendsVideo() {
        return broadcaster() && videoEnabled && localVideoEnabled && !videoMuted && previewing;
    }

    private void changed() {
        String current = channel;
        if (current != null) handler.post(() -> sync(current));
    }

    private static void sync(String channel) {
        List<RtcEngine> members = channels.getOrDefault(channel, new ArrayList<>());
        for (RtcEngine member : new ArrayList<>(members)) {
            Set<Integer> gone = new HashSet<>(member.told.keySet());
            for (RtcEngine other : members) {
                if (other == member) continue;
                gone.remove(other.uid);
                member.tell(other.uid, other);
            }
            for (int id : gone) member.tell(id, null);
        }
    }

    private void tell(int id, RtcEngine other) {
        boolean[] was = told.containsKey(id) ? told.get(id) : new boolean[2];
        boolean joined = other != null && other.broadcaster();
        boolean decoded = joined && (was[1] || remoteCanvases.containsKey(id) && other.sendsVideo() && !allVideoMuted && !mutedVideo.contains(id));
        if (joined && !was[0]) eventHandler.onUserJoined(id, 0);
        if (decoded && !was[1]) eventHandler.onFirstRemoteVideoDecoded(id, 640, 360, 0);
        // A broadcaster turning audience gives reason 0 here; Agora gives 2 for that.
        if (!joined && was[0]) eventHandler.onUserOffline(id, 0);
        if (joined) told.put(id, new boolean[]{true, decoded}); else told.remove(id);
    }

    private void sendStatistics() {
        if (channel == null) {
            return;
        }
        IRtcEngineEventHandler.LocalVideoStats stats = new IRtcEngineEventHandler.LocalVideoStats();
        stats.sentFrameRate = sendsVideo() ? FRAME_RATE : 0;
        eventHandler.onLocalVideoStats(stats);
        handler.postDelayed(statistics, STATISTICS_PERIOD);
    }
}
