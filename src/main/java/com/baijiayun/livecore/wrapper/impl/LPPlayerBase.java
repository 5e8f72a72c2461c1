/*
 * playVideo and playAudio create or reuse an LPAVMediaModel in chmUserStream, keyed by user, with
 * a stream number from the manager, and then call the subclass's play. Engine events come into the
 * on* methods, which update the model and tell the listeners, always on the main thread through
 * mainHandler. The volume and quality streams are created per user the first time either a reader
 * asks for one or an event arrives. release disposes the room subscription and closes every played
 * stream.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPVideoSizeModel;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;
import com.baijiayun.livecore.wrapper.model.LPAVMediaModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * What both players share: the streams played (chmUserStream), what the others publish as the room
 * tells it (chmUserMediaModel), the listeners and the streams of sizes, qualities, volumes and loss.
 * An engine plays a stream (play) and stops it (close).
 */
abstract class LPPlayerBase implements LPPlayer {

    final LPAVManagerImpl manager;
    /**
     * Keyed by user id; an entry lives from the first playVideo or playAudio until playAVClose.
     */
    final ConcurrentHashMap<String, LPAVMediaModel> chmUserStream = new ConcurrentHashMap<>();
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts as UDP; only the legacy player changes it.
     */
    LPConstants.LPLinkType linkType = LPConstants.LPLinkType.UDP;
    final LPParameter<LPConstants.LPLinkType> linkTypes = new LPParameter<>();
    private final ConcurrentHashMap<String, LPMediaModel> chmUserMediaModel = new ConcurrentHashMap<>();
    /**
     * A copy-on-write list, so adding or removing a listener while a notification loops over it
     * does not disturb the loop.
     */
    private final List<LPPlayerListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Serialized, because onVideoSize can be called from engine threads.
     */
    private final Subject<LPVideoSizeModel> videoSizes = PublishSubject.<LPVideoSizeModel>create().toSerialized();
    /**
     * Filled by computeIfAbsent from both the reader and the event side, so a reader that
     * subscribes before the first event still gets it. Entries are never removed.
     */
    private final Map<String, LPParameter<LPConstants.MediaNetworkQuality>> qualities = new ConcurrentHashMap<>();
    private final Map<String, LPParameter<LPConstants.VolumeLevel>> volumes = new ConcurrentHashMap<>();
    /**
     * Holds the last statistics of each played user; the entry is dropped in playAVClose.
     */
    private final Map<String, BJYRtcEventObserver.RemoteStreamStats> remoteStats = new ConcurrentHashMap<>();
    private final LPParameter<List<BJYRtcEventObserver.RemoteStreamStats>> downLinkLoss = new LPParameter<>();
    private final Disposable mediaSignals;

    LPPlayerBase(LPAVManagerImpl manager) {
        // The subscription below reads manager.sdkContext, so the manager must have set it before
        // building the player.
        this.manager = manager;
        // The publishers the room has told of already come first.
        mediaSignals = manager.sdkContext.getGlobalVM().getObservableOfActiveUsers().subscribe(this::onActiveUsers);
    }

    /**
     * Replaces the map's contents with the latest list, skipping the current user and entries with
     * no user. Example: the map holds a and b and the list holds b, c and self; retainAll leaves
     * b, and putAll gives b, with the new model, and c.
     */
    private void onActiveUsers(List<LPMediaModel> activeUsers) {
        Map<String, LPMediaModel> others = new HashMap<>();
        for (LPMediaModel model : activeUsers) {
            if (model.user != null && !manager.isCurrentUser(model.user.userId)) {
                others.put(model.user.userId, model);
            }
        }
        // Removing through the keySet view removes the map's entries.
        chmUserMediaModel.keySet().retainAll(others.keySet());
        chmUserMediaModel.putAll(others);
    }

    /** Starts the stream as the model says: its video into its view, or only its audio. */
    abstract void play(LPAVMediaModel model);

    /** Stops the stream and takes its video out of its view. */
    abstract void close(LPAVMediaModel model);

    /** Puts the engine's view of the video into the model's view, in place of an earlier one. */
    void showVideo(LPAVMediaModel model, View renderView) {
        // Taking out any earlier render view first keeps only one engine view in the container;
        // this also resets firstFrame.
        removeVideo(model);
        model.renderView = renderView;
        model.videoView.addView(renderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void removeVideo(LPAVMediaModel model) {
        if (model.renderView != null && model.videoView != null) {
            model.videoView.removeView(model.renderView);
        }
        model.renderView = null;
        // Reset so that isVideoPlaying stays false until the next first-frame event.
        model.firstFrame = false;
    }

    @Override
    public ConcurrentHashMap<String, LPAVMediaModel> getChmUserStream() {
        return chmUserStream;
    }

    @Override
    public ConcurrentHashMap<String, LPMediaModel> getChmUserMediaModel() {
        return chmUserMediaModel;
    }

    @Override
    public void playVideo(String userId, LPVideoView videoView) {
        LPAVMediaModel model = chmUserStream.get(userId);
        // Uses get, not stream, so no entry is created here; with no model or no definition yet
        // the quality defaults to HIGH.
        playVideo(userId, videoView, model == null || model.definition == null ? LPConstants.VideoDefinition.HIGH : model.definition);
    }

    @Override
    public void playVideo(String userId, LPVideoView videoView, LPConstants.VideoDefinition videoDefinition) {
        LPAVMediaModel model = stream(userId);
        // The old video is removed here only when the view changes; with the same view, the
        // subclass's showVideo replaces the render view.
        if (model.videoView != videoView) {
            removeVideo(model);
        }
        model.videoView = videoView;
        model.video = true;
        model.definition = videoDefinition;
        play(model);
    }

    @Override
    public void playAudio(String userId) {
        LPAVMediaModel model = stream(userId);
        model.video = false;
        removeVideo(model);
        play(model);
    }

    private LPAVMediaModel stream(String userId) {
        // computeIfAbsent draws a new stream number only for a new user; a reused model keeps its
        // number.
        return chmUserStream.computeIfAbsent(userId, id -> new LPAVMediaModel(id, manager.nextStreamId()));
    }

    @Override
    public void playAVClose(String userId) {
        // Removed before close, so a second call finds nothing and listeners hear onPlayClose
        // once.
        LPAVMediaModel model = chmUserStream.remove(userId);
        if (model == null) {
            return;
        }
        close(model);
        remoteStats.remove(userId);
        notifyListeners(listener -> listener.onPlayClose(userId));
    }

    @Override
    public void replay(String userId) {
        // Only a played stream is replayed, with the same model, number and view.
        LPAVMediaModel model = chmUserStream.get(userId);
        if (model != null) {
            close(model);
            play(model);
        }
    }

    @Override
    public LPConstants.VideoDefinition getVideoDefinition(String userId) {
        LPAVMediaModel model = chmUserStream.get(userId);
        return model == null ? null : model.definition;
    }

    @Override
    public boolean isVideoPlaying(String userId) {
        LPAVMediaModel model = chmUserStream.get(userId);
        // True only after a video first frame for a model that is still set to show video.
        return model != null && model.video && model.firstFrame;
    }

    @Override
    public void addPlayerListener(LPPlayerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePlayerListener(LPPlayerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public LPConstants.LPLinkType getLinkType() {
        return linkType;
    }

    /** The played stream of that number: its user, quality, whether it shows video, and its size. */
    @Override
    public Map<Object, Object> getStreamInfo(int streamId) {
        LPAVMediaModel model = streamOf(streamId);
        if (model == null) {
            return null;
        }
        Map<Object, Object> info = new HashMap<>();
        info.put("user_id", model.userId);
        info.put("definition", model.definition);
        info.put("video", model.video);
        info.put("width", model.width);
        info.put("height", model.height);
        // The link type belongs to the player as a whole, not to this stream.
        info.put("link_type", linkType);
        return info;
    }

    LPAVMediaModel streamOf(int streamId) {
        // A linear search over the played streams; the first match is returned, and there is only
        // one because numbers are unique per manager.
        for (LPAVMediaModel model : chmUserStream.values()) {
            if (model.streamId == streamId) {
                return model;
            }
        }
        return null;
    }

    @Override
    public Observable<LPVideoSizeModel> getObservableOfVideoSizeChange() {
        return videoSizes;
    }

    @Override
    public Flowable<LPConstants.MediaNetworkQuality> getObservableOfNetworkQuality(String userId) {
        return qualities.computeIfAbsent(userId, id -> new LPParameter<>()).getFlowable();
    }

    @Override
    public Flowable<LPConstants.VolumeLevel> getObservableOfVolume(String userId) {
        return volumes.computeIfAbsent(userId, id -> new LPParameter<>()).getFlowable();
    }

    @Override
    public Flowable<LPConstants.LPLinkType> getObservableOfLinkType() {
        return linkTypes.getFlowable();
    }

    /** The latest statistics of each stream played, each time one of them comes. */
    @Override
    public Flowable<List<BJYRtcEventObserver.RemoteStreamStats>> getObservableOfDownLinkLossRate() {
        return downLinkLoss.getFlowable();
    }

    @Override
    public void release() {
        mediaSignals.dispose();
        // Iterating a ConcurrentHashMap's keys while playAVClose removes entries is allowed; the
        // iterator is weakly consistent.
        for (String userId : chmUserStream.keySet()) {
            playAVClose(userId);
        }
    }

    //===================== the engines' events =====================

    void notifyListeners(Consumer<LPPlayerListener> call) {
        // Listeners run later on the main thread, in the order the posts were made.
        mainHandler.post(() -> {
            for (LPPlayerListener listener : listeners) {
                call.accept(listener);
            }
        });
    }

    void onPlayFailed(String userId) {
        notifyListeners(listener -> listener.onPlayFailed(userId));
    }

    void onPlayLag(String userId, int lagTip) {
        notifyListeners(listener -> listener.onPlayLag(userId, lagTip));
    }

    /** The stream plays: its first video frame is shown, or its audio is heard. */
    void onPlaySuccess(String userId, boolean video) {
        LPAVMediaModel model = chmUserStream.get(userId);
        // A video success for a model switched to audio only is dropped; an audio success passes
        // whenever the model exists.
        if (model == null || video && !model.video) {
            return;
        }
        // Once set, firstFrame stays true until removeVideo clears it; an audio success never
        // clears it.
        model.firstFrame |= video;
        notifyListeners(listener -> {
            if (video) {
                listener.onPlayVideoSuccess(userId);
            } else {
                listener.onPlayAudioSuccess(userId);
            }
        });
    }

    void onVideoSize(String userId, int width, int height) {
        LPAVMediaModel model = chmUserStream.get(userId);
        if (model != null) {
            model.width = width;
            model.height = height;
        }
        // Emitted even for a user that is not played, though the size is stored only on a played
        // model.
        videoSizes.onNext(new LPVideoSizeModel(userId, width, height));
    }

    void onVolumeLevel(String userId, LPConstants.VolumeLevel level) {
        volumes.computeIfAbsent(userId, id -> new LPParameter<>()).setParameter(level);
    }

    void onNetworkQuality(String userId, LPConstants.MediaNetworkQuality quality) {
        qualities.computeIfAbsent(userId, id -> new LPParameter<>()).setParameter(quality);
    }

    void onRemoteStreamStats(BJYRtcEventObserver.RemoteStreamStats stats) {
        // Statistics for users who are not played are ignored.
        if (chmUserStream.containsKey(stats.uid)) {
            remoteStats.put(stats.uid, stats);
            // Each emission is a fresh snapshot of every played user's latest statistics. Example:
            // statistics for a and then b give one list holding a, then one holding a and b.
            downLinkLoss.setParameter(new ArrayList<>(remoteStats.values()));
        }
    }
}
