package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for TRTCCloud, the native real-time engine of Tencent's LiteAVSDK_TRTC with its cloud,
 * which cannot run here. Rooms are kept in this process: each TRTCCloud in a room (named by roomId,
 * or by the "strGroupId" of businessInfo when roomId is -1) is told about the anchors (role 20) in
 * it, as the cloud would. Each keeps its role, local audio, camera preview, mutes and encoder
 * settings. An anchor's video is available while its camera previews unmuted, and then carries
 * frames at the encoder's frame rate; its audio while started and unmuted. The listener is called
 * on the main thread: room entered (refused without an app id or a user signature) and exited,
 * remote anchors entering, leaving and turning video and audio on and off, the first local frames
 * sent, the first remote frame in a remote view, statistics every two seconds, and snapshots of
 * the views (a blank picture of the stream's size; null when no frames reach it). No media flows.
 */
public class TRTCCloud {
    private static final int ANCHOR = 20;
    private static final int STATISTICS_PERIOD = 2000;
    /**
     * Audio bitrate in kbps that statistics report, fixed here; TRTC reports the rate it measures.
     */
    private static final int AUDIO_BITRATE = 48;
    /** The sizes of the resolution indices: index, width, height. */
    private static final int[][] SIZES = {{1, 120, 120}, {3, 160, 160}, {5, 270, 270}, {7, 480, 480}, {50, 160, 120},
            {52, 240, 180}, {54, 280, 210}, {56, 320, 240}, {58, 400, 300}, {60, 480, 360}, {62, 640, 480}, {64, 960, 720},
            {100, 160, 90}, {102, 256, 144}, {104, 320, 180}, {106, 480, 270}, {108, 640, 360}, {110, 960, 540}, {112, 1280, 720}};
    private static final Map<String, List<TRTCCloud>> rooms = new HashMap<>();
    private static TRTCCloud sharedInstance;
    private static String logDirPath;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable statistics = this::sendStatistics;
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
    private String room;
    private String userId;
    private int role = ANCHOR;
    private boolean audioStarted, audioMuted, videoMuted, allAudioMuted, allVideoMuted, sentAudio, sentVideo;
    private boolean frontCamera = true;
    private TXCloudVideoView localView;
    private int mirrorType;
    private int priorStreamType;
    private final Set<String> mutedAudio = new HashSet<>();
    private final Set<String> mutedVideo = new HashSet<>();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private final Map<String, Integer> fillModes = new HashMap<>();
    private final Map<String, Integer> streamTypes = new HashMap<>();
    /** What this member was told of each remote anchor: in the room, video, audio, first frame shown. */
    private final Map<String, boolean[]> told = new HashMap<>();

    /** One device; the app's own is sharedInstance, others in the same process are made here. */
    public TRTCCloud(Context context) {
    }

    public static TRTCCloud sharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new TRTCCloud(context);
        }
        return sharedInstance;
    }

    public static void destroySharedInstance() {
        if (sharedInstance != null) {
            sharedInstance.exitRoom();
            sharedInstance = null;
        }
    }

    public static void setLogDirPath(String path) {
        logDirPath = path;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encParam = param;
        changed();
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        exitRoom();
        String name = String.valueOf(params.roomId);
        try {
            if (params.roomId == -1) name = new JSONObject(params.businessInfo).getString("strGroupId");
        } catch (JSONException e) {
            name = null;
        }
        if (params.sdkAppId <= 0 || params.userSig == null || params.userSig.isEmpty() || name == null) {
            // The result is always -1 here, whereas TRTC passes the negative error code of the
            // failure.
            handler.post(() -> {
                if (listener != null) listener.onEnterRoom(-1);
            });
            return;
        }
        room = name;
        userId = params.userId;
        role = params.role;
        rooms.computeIfAbsent(room, key -> new ArrayList<>()).add(this);
        long start = SystemClock.uptimeMillis();
        handler.post(() -> {
            if (listener != null) listener.onEnterRoom(Math.max(1, SystemClock.uptimeMillis() - start));
        });
        changed();
        handler.postDelayed(statistics, STATISTICS_PERIOD);
    }

    public void exitRoom() {
        if (room == null) {
            return;
        }
        String left = room;
        rooms.get(left).remove(this);
        room = null;
        told.clear();
        sentAudio = sentVideo = false;
        handler.removeCallbacks(statistics);
        handler.post(() -> {
            if (listener != null) listener.onExitRoom(0);
        });
        handler.post(() -> sync(left));
    }

    public void switchRole(int role) {
        this.role = role;
        changed();
    }

    public void startLocalAudio() {
        audioStarted = true;
        changed();
    }

    public void stopLocalAudio() {
        audioStarted = false;
        changed();
    }

    public void muteLocalAudio(boolean mute) {
        audioMuted = mute;
        changed();
    }

    public void muteLocalVideo(boolean mute) {
        videoMuted = mute;
        changed();
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        localView = view;
        changed();
    }

    public void stopLocalPreview() {
        localView = null;
        changed();
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    /** 1 mirrors the preview, 2 does not. */
    public void setLocalViewMirror(int mirrorType) {
        this.mirrorType = mirrorType;
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        if (mute) mutedAudio.add(userId); else mutedAudio.remove(userId);
    }

    public void muteRemoteVideoStream(String userId, boolean mute) {
        if (mute) mutedVideo.add(userId); else mutedVideo.remove(userId);
        changed();
    }

    public void muteAllRemoteAudio(boolean mute) {
        allAudioMuted = mute;
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        allVideoMuted = mute;
        changed();
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
        changed();
    }

    /** 0 fills the view, 1 fits the picture in it. */
    public void setRemoteViewFillMode(String userId, int mode) {
        fillModes.put(userId, mode);
    }

    /** 0 big stream, 1 small stream. */
    public void setPriorRemoteVideoStreamType(int streamType) {
        // Kept only, as is setRemoteVideoStreamType: sizes here always come from the anchor's
        // encoder settings, whereas TRTC can switch a remote view to the small stream.
        priorStreamType = streamType;
    }

    public void setRemoteVideoStreamType(String userId, int streamType) {
        streamTypes.put(userId, streamType);
    }

    /**
     * The picture of a view this engine shows: the local preview (a null or empty userId) or a
     * remote view; stream type 2 (sub stream) has none here.
     */
    public void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener snapshotListener) {
        boolean local = userId == null || userId.isEmpty() || userId.equals(this.userId);
        TRTCCloud from = local ? this : member(userId);
        boolean frames = from != null && streamType != 2 && (local ? localView != null : remoteViews.containsKey(userId) && fpsFrom(from) > 0);
        int[] size = from == null ? null : size(from.encParam);
        handler.post(() -> snapshotListener.onSnapshotComplete(frames ? Bitmap.createBitmap(size[1], size[2], Bitmap.Config.ARGB_8888) : null));
    }

    private boolean sendsVideo() {
        return role == ANCHOR && !videoMuted && localView != null;
    }

    private boolean sendsAudio() {
        return role == ANCHOR && audioStarted && !audioMuted;
    }

    private int fpsFrom(TRTCCloud other) {
        return other.sendsVideo() && !allVideoMuted && !mutedVideo.contains(other.userId) ? other.encParam.videoFps : 0;
    }

    private boolean hears(TRTCCloud other) {
        return other.sendsAudio() && !allAudioMuted && !mutedAudio.contains(other.userId);
    }

    private TRTCCloud member(String id) {
        for (TRTCCloud other : rooms.getOrDefault(room, new ArrayList<>())) {
            if (other.userId.equals(id)) return other;
        }
        return null;
    }

    private static int[] size(TRTCCloudDef.TRTCVideoEncParam param) {
        for (int[] size : SIZES) {
            if (size[0] == param.videoResolution) return size;
        }
        return new int[]{param.videoResolution, 640, 360};
    }

    /** The cloud tells the room of a change a moment later, when the calls making it are done. */
    private void changed() {
        String current = room;
        if (current != null) handler.post(() -> sync(current));
    }

    private static void sync(String room) {
        List<TRTCCloud> members = rooms.getOrDefault(room, new ArrayList<>());
        for (TRTCCloud member : new ArrayList<>(members)) {
            Set<String> gone = new HashSet<>(member.told.keySet());
            for (TRTCCloud other : members) {
                if (other != member) {
                    gone.remove(other.userId);
                    member.tell(other.userId, other);
                }
            }
            for (String id : gone) member.tell(id, null);
            if (member.listener == null) continue;
            if (!member.sentAudio && member.sendsAudio()) {
                member.sentAudio = true;
                member.listener.onSendFirstLocalAudioFrame();
            }
            if (!member.sentVideo && member.sendsVideo()) {
                member.sentVideo = true;
                member.listener.onSendFirstLocalVideoFrame(0);
            }
        }
    }

    private void tell(String id, TRTCCloud other) {
        boolean[] was = told.containsKey(id) ? told.get(id) : new boolean[4];
        boolean anchor = other != null && other.role == ANCHOR;
        boolean[] now = {anchor, anchor && other.sendsVideo(), anchor && other.sendsAudio(),
                anchor && (was[3] || remoteViews.containsKey(id) && fpsFrom(other) > 0)};
        if (listener != null) {
            if (now[0] && !was[0]) listener.onRemoteUserEnterRoom(id);
            if (now[1] != was[1]) listener.onUserVideoAvailable(id, now[1]);
            if (now[2] != was[2]) listener.onUserAudioAvailable(id, now[2]);
            if (now[3] && !was[3]) listener.onFirstVideoFrame(id, 0, size(other.encParam)[1], size(other.encParam)[2]);
            if (!now[0] && was[0]) listener.onRemoteUserLeaveRoom(id, 0);
        }
        if (anchor) told.put(id, now); else told.remove(id);
    }

    private void sendStatistics() {
        if (room == null) {
            return;
        }
        TRTCStatistics stats = new TRTCStatistics();
        if (role == ANCHOR) {
            TRTCStatistics.TRTCLocalStatistics local = new TRTCStatistics.TRTCLocalStatistics();
            boolean video = sendsVideo();
            // These repeat the encoder settings as set, whereas TRTC reports the size, frame rate
            // and bitrate it measures.
            local.width = video ? size(encParam)[1] : 0;
            local.height = video ? size(encParam)[2] : 0;
            local.frameRate = video ? encParam.videoFps : 0;
            local.videoBitrate = video ? encParam.videoBitrate : 0;
            local.audioBitrate = sendsAudio() ? AUDIO_BITRATE : 0;
            stats.localArray.add(local);
        }
        for (TRTCCloud other : rooms.get(room)) {
            if (other == this || other.role != ANCHOR) continue;
            TRTCStatistics.TRTCRemoteStatistics remote = new TRTCStatistics.TRTCRemoteStatistics();
            int fps = fpsFrom(other);
            remote.userId = other.userId;
            remote.width = fps > 0 ? size(other.encParam)[1] : 0;
            remote.height = fps > 0 ? size(other.encParam)[2] : 0;
            remote.frameRate = fps;
            remote.videoBitrate = fps > 0 ? other.encParam.videoBitrate : 0;
            remote.audioBitrate = hears(other) ? AUDIO_BITRATE : 0;
            stats.remoteArray.add(remote);
        }
        if (listener != null) listener.onStatistics(stats);
        handler.postDelayed(statistics, STATISTICS_PERIOD);
    }
}
