/*
 * Plays one video through a single IPlayer engine (IJK or the platform player), resolving what to
 * play with VideoDataSourceHelper from a downloaded model, a local file path, a ready VideoItem,
 * or an item fetched by id and token. Each setup call resets the engine, fills the helper and
 * statistics, and then loadDataSourceAndTryToPlay gives the helper to the engine and calls play,
 * which picks how to start from the engine status. Engine callbacks go to four handler objects
 * built with a reference to this instance, and the package-private state such as seekTarget,
 * resetPending and resumeStatus is reachable from them. Activity lifecycle events pause, resume or
 * release the player, and bindPlayerView must come before any play, pause or stop because
 * keepScreenOn throws without a view. Positions are whole seconds in this class and milliseconds
 * in the engine.
 */
package com.baijiayun.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.MediaPlayerDebugInfo;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.log.BJFileLog;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.dataloader.PlaybackInfoLoader;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.util.PBUtils;
import com.baijiayun.videoplayer.logging.AliLogger;
import com.baijiayun.videoplayer.bean.BJYVideoInfo;
import com.baijiayun.videoplayer.bean.PartnerConfig;
import com.baijiayun.videoplayer.bean.SubtitleItem;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.event.OnCounterListener;
import com.baijiayun.videoplayer.event.OnErrorEventListener;
import com.baijiayun.videoplayer.event.OnPlayerEventListener;
import com.baijiayun.videoplayer.listeners.OnBufferedUpdateListener;
import com.baijiayun.videoplayer.listeners.OnBufferingListener;
import com.baijiayun.videoplayer.listeners.OnPlayerErrorListener;
import com.baijiayun.videoplayer.listeners.OnPlayerReportListener;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.listeners.OnSeekCompleteListener;
import com.baijiayun.videoplayer.listeners.OnTokenInvalidListener;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.player.DefaultPlayer;
import com.baijiayun.videoplayer.player.IPlayer;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.player.PlayerType;
import com.baijiayun.videoplayer.player.PlayingTicker;
import com.baijiayun.videoplayer.player.ijk.IjkPlayer;
import com.baijiayun.videoplayer.player.error.PlayerError;
import com.baijiayun.videoplayer.statistics.PlaybackStatistics;
import com.baijiayun.videoplayer.subtitle.OnCubChangeListener;
import com.baijiayun.videoplayer.subtitle.SubtitleEngine;
import com.baijiayun.videoplayer.util.Utils;
import com.baijiayun.videoplayer.util.VideoDataSourceHelper;
import com.baijiayun.videoplayer.widget.BJYPlayerView;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Implementation behind IBJYVideoPlayer; after release most fields are null, so only the
 * null-guarded getters and the lifecycle callbacks stay usable.
 */
class BJYVideoPlayerImpl implements IBJYVideoPlayer {
    /**
     * The engine; null after release. Replaced by switchPlayerType.
     */
    IPlayer player;
    /**
     * Created in initPlayer and bound to the engine there, so switchPlayerType swaps in a fresh
     * instance and report listeners go to whichever instance is current.
     */
    PlaybackStatistics statistics;

    /**
     * Last token given to setupOnlineVideoWithId; rePlay reloads with it when no video item is
     * cached.
     */
    String token;
    String secondaryToken;
    int lastGoodPosition;


    private OnCubChangeListener cubChangeListener;
    /**
     * Null until enableBreakPointMemory; when set, play() starts from the saved position and pause
     * and play(int) write the current position.
     */
    BreakPointMemoryStore breakPointMemory;

    BJYPlayerView playerView;
    /**
     * Main-thread handler; release removes every callback and message queued on it.
     */
    Handler mainHandler;

    private Context context;
    private SubtitleEngine subtitleEngine;
    /**
     * Persists the logging URL and level from the last partner config so local playback can
     * configure the logger without a network load.
     */
    private MMKV logStore = MMKV.mmkvWithID("aliLog");

    /**
     * Defaults to true, which makes onPause and onResume leave playback alone.
     */
    private boolean backgroundAudio = true;
    /**
     * Set on every lifecycle pause, so onResume only restarts what was actually playing.
     */
    private boolean playingBeforePause = false;
    /**
     * Mirrors the looping flag so restorePlayerSettings can reapply it to an engine.
     */
    private boolean looping = false;

    /**
     * Set by resetPlayer only after a real engine reset.
     */
    boolean resetPending = false;
    //要播放的视频，加载好后是否立即播放
    boolean autoPlay = true;
    // The status a reload after a 403 resumes in, until it is prepared; null when none is pending.
    PlayerStatus resumeStatus;

    /**
     * Stays 1.0 until setPlayRate accepts a value in [0.5, 2.0].
     */
    private float playRate = 1.0F;

    /**
     * Ticks every 1000 ms at normal speed; setPlayRate shortens or lengthens the interval with the
     * rate.
     */
    PlayingTicker playingTicker = new PlayingTicker(1000);
    /**
     * Engine and ticker callbacks; each handler holds this instance and is attached in
     * attachPlayerListeners.
     */
    private OnCounterListener counterListener = new PlayingProgressUpdater(this);
    private OnPlayerStatusChangeListener playerStatusListener = new StatusChangeForwarder(this);
    private OnErrorEventListener errorEventListener = new ErrorEventHandler(this);
    private OnPlayerEventListener playerEventListener = new PlayerEventHandler(this);

    /**
     * Copy-on-write lists, so notifying iterates a snapshot and a listener may add or remove
     * listeners while being called.
     */
    private CopyOnWriteArrayList<OnPlayerErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private OnTokenInvalidListener tokenInvalidListener;

    CopyOnWriteArrayList<OnPlayerStatusChangeListener> statusChangeListeners = new CopyOnWriteArrayList<>();
    CopyOnWriteArrayList<OnPlayingTimeChangeListener> playingTimeListeners = new CopyOnWriteArrayList<>();
    CopyOnWriteArrayList<OnBufferedUpdateListener> bufferedUpdateListeners = new CopyOnWriteArrayList<>();
    CopyOnWriteArrayList<OnBufferingListener> bufferingListeners = new CopyOnWriteArrayList<>();
    CopyOnWriteArrayList<OnSeekCompleteListener> seekCompleteListeners = new CopyOnWriteArrayList<>();

    /**
     * Nulled by release.
     */
    private PlaybackInfoLoader dataLoader = new PlaybackInfoLoader();
    VideoDataSourceHelper dataSourceHelper = new VideoDataSourceHelper();

    /**
     * Start position in seconds used by play() when no break point memory applies.
     */
    int playOffset = 0;

    /**
     * -1 means no seek target; resetPlayer restores it.
     */
    int seekTarget = -1;

    /**
     * No context, IJK engine.
     */
    BJYVideoPlayerImpl() {
        this(null, PlayerType.IJKPlayer);
    }

    /**
     * initPlayer runs first so player and statistics exist before anything else touches them.
     */
    BJYVideoPlayerImpl(Context context, PlayerType playerType) {
        initPlayer(context, playerType);
        mainHandler = new Handler(Looper.getMainLooper());
        AliLogger.getInstance().setUserAgent(PBUtils.getUAString(context));
    }

    @Override
    public void addCubChangeListener(OnCubChangeListener listener) {
        // Replaces any earlier listener. It reaches the subtitle engine only when that engine is
        // first created, so set it before the first load that carries subtitles.
        cubChangeListener = listener;
    }

    @Override
    public void addOnBufferUpdateListener(OnBufferedUpdateListener onBufferedUpdateListener) {
        bufferedUpdateListeners.add(onBufferedUpdateListener);
    }

    @Override
    public void addOnBufferingListener(OnBufferingListener listener) {
        bufferingListeners.add(listener);
    }

    @Override
    public void addOnPlayerErrorListener(OnPlayerErrorListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener) {
        statusChangeListeners.add(listener);
    }

    @Override
    public void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener onPlayingTimeChangeListener) {
        playingTimeListeners.add(onPlayingTimeChangeListener);
    }

    @Override
    public void addOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
        seekCompleteListeners.add(onSeekCompleteListener);
    }

    @Override
    public void addReportListener(OnPlayerReportListener onPlayerReportListener) {
        // Needs statistics, so it must be called before release.
        statistics.addReportListener(onPlayerReportListener);
    }

    @Override
    public void bindPlayerView(BJYPlayerView videoView) {
        // Required before play, pause or stop, since they toggle the keep-screen-on flag through
        // this view.
        playerView = videoView;
        playerView.setVideoPlayer(player);
        statistics.setContext(videoView.getContext());
        BJLog.d("bindPlayerView");
        BJFileLog.start(videoView.getContext());
        BJFileLog.d(BJYVideoPlayerImpl.class, "-----------------------------------------------bindPlayerView-----------------------------------------------");
    }

    @Override
    public boolean changeDefinition(VideoDefinition definition) {
        BJLog.d("changeDefinition : " + definition);
        BJFileLog.d(BJYVideoPlayerImpl.class, "changeDefinition : " + definition);
        // Returns false with no change when the definition is already selected, or when an online
        // video lacks it; local videos accept any definition.
        if (definition == dataSourceHelper.getSelectedDefinition()) {
            return false;
        }
        if (!dataSourceHelper.hasDefinition(definition) && dataSourceHelper.isOnlineVideo()) {
            return false;
        }
        dataSourceHelper.changeSelectedDefinition(definition);
        statistics.onDefinitionChanged(definition.getType(), dataSourceHelper.getPlayItem() == null ? 0L : dataSourceHelper.getPlayItem().size);
        // Captured before the reset, in seconds; e.g. at 125 s the new source starts with
        // player.start(125000) via play(int), bypassing any saved break point.
        playOffset = getCurrentPosition();
        resetPlayer();
        player.setDataSource(dataSourceHelper);
        play(playOffset);
        return true;
    }

    @Override
    public void changeSubtitlePath(String path) {
        // Needs a loaded video item and a subtitle engine that already exists. Marks only the item
        // whose url matches as default, so a later reload picks the same track.
        List<SubtitleItem> subtitleItemList = dataSourceHelper.getVideoItem().subtitleItems;
        if (!Utils.isEmptyList(subtitleItemList)) {
            for (SubtitleItem item : subtitleItemList) {
                item.isDefault = item.url.equals(path);
            }
        }
        subtitleEngine.loadSubtitle(path);
    }

    @Override
    public void enableBreakPointMemory(Context context) {
        BJLog.d("enable break point memory");
        BJFileLog.d(BJYVideoPlayerImpl.class, "enable break point memory");
        // Only the first call creates the store; later contexts are ignored.
        if (breakPointMemory == null) {
            breakPointMemory = new BreakPointMemoryStore(context);
        }
    }

    /**
     * The latest video-info subscription; disposed by loadVideoItem before a new request and by
     * release.
     */
    private Disposable disposable;

    @Override
    public int getBufferPercentage() {
        return player != null ? player.getBufferedPercentage() : 0;
    }

    @Override
    public int getCurrentPosition() {
        // Engine milliseconds truncated to seconds, e.g. 125900 ms gives 125.
        return player != null ? player.getCurrentPosition() / 1000 : 0;
    }

    @Override
    public int getDuration() {
        return player != null ? player.getDuration() / 1000 : 0;
    }

    @Override
    public MediaPlayerDebugInfo getMediaPlayerDebugInfo() {
        // No null check, so it needs a live engine.
        return new MediaPlayerDebugInfo(player.getMediaPlayer());
    }

    @Override
    public float getPlayRate() {
        return playRate;
    }

    @Override
    public PlayerStatus getPlayerStatus() {
        // A released player is idle, so the lifecycle's pause and resume after release leave it be.
        return player != null ? player.getPlayerState() : PlayerStatus.STATE_IDLE;
    }

    @Nullable
    @Override
    public BJYVideoInfo getVideoInfo() {
        // Null until a video id or item has been set.
        return dataSourceHelper.getRuntimeVideoInfo();
    }

    @Override
    public boolean isPlayLocalVideo() {
        return !dataSourceHelper.isOnlineVideo();
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        BJFileLog.d(BJYVideoPlayerImpl.class, "onDestroy");
        AliLogger.getInstance().log("BJYVideoPlayerImpl onDestroy");
        release();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        // Recorded even when background audio keeps playing, so the next resume only restarts real
        // playback.
        playingBeforePause = getPlayerStatus() == PlayerStatus.STATE_STARTED;
        if (getPlayerStatus() == PlayerStatus.STATE_STARTED && !backgroundAudio) {
            // pausePlayback rather than pause, so a lifecycle pause does not write a break point.
            pausePlayback();
            AliLogger.getInstance().log("BJYVideoPlayerImpl onPause");
            BJFileLog.d(BJYVideoPlayerImpl.class, "onPause");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        if (getPlayerStatus() == PlayerStatus.STATE_PAUSED && !backgroundAudio && playingBeforePause) {
            // play() may restart from the saved break point instead of the paused position when
            // break point memory is on.
            play();
            AliLogger.getInstance().log("BJYVideoPlayerImpl onResume");
            BJFileLog.d(BJYVideoPlayerImpl.class, "onResume");
        }
    }

    @Override
    public void pause() {
        // Same as a lifecycle pause but also stores the break point.
        pausePlayback();
        saveBreakPoint();
    }

    @Override
    public void play() {
        // When break point memory is enabled the saved position for this video wins over
        // playOffset; changeDefinition resumes through play(int) at the position it captured.
        if (breakPointMemory != null && getVideoInfo() != null) {
            play(breakPointMemory.getSavedPosition(getVideoInfo().getVideoId()));
        } else {
            play(playOffset);
        }
    }

    @Override
    public void rePlay() {
        // Online videos are rebuilt from the cached item when present, otherwise reloaded by id
        // with the last token, and either setup plays once loaded; local videos are simply played
        // again.
        if (!isPlayLocalVideo()) {
            if (dataSourceHelper.getVideoItem() != null) {
                setupOnlineVideoWithVideoItem(dataSourceHelper.getVideoItem());
                return;
            } else if (!TextUtils.isEmpty(token)) {
                setupOnlineVideoWithId(dataSourceHelper.getRuntimeVideoInfo().getVideoId(), token);
                return;
            }
        }
        play();
    }

    /**
     * Listeners are detached before the engine is stopped so callbacks raised while stopping do
     * not reach this object, and the data loader and subscription are cancelled so a late network
     * answer loads nothing.
     */
    @Override
    public void release() {
        detachPlayerListeners();
        clearListeners();
        if (dataLoader != null) {
            dataLoader.cancel();
            dataLoader = null;
        }
        if (statistics != null) {
            statistics.release();
            statistics = null;
        }
        if (breakPointMemory != null) {
            breakPointMemory.release();
            breakPointMemory = null;
        }
        if (dataSourceHelper != null) {
            dataSourceHelper.release();
            dataSourceHelper = null;
        }
        if (player != null) {
            player.stop();
            player.destroy();
            player = null;
        }
        if (subtitleEngine != null) {
            subtitleEngine.destroy();
            subtitleEngine = null;
        }
        cubChangeListener = null;
        LPRxUtils.dispose(disposable);
        BJFileLog.stop();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        // The shared logger is shut down only when a view was bound.
        if (playerView != null) {
            AliLogger.getInstance().onDestroy();
        }
        playerView = null;
    }

    @Override
    public void seek(int position) {
        // Before preparation there is nothing to seek in, so the position becomes the start
        // offset, e.g. seek(30) calls player.start(30000); later states report the seek to
        // statistics and call seekTo with milliseconds.
        if (getPlayerStatus() == PlayerStatus.STATE_IDLE || getPlayerStatus() == PlayerStatus.STATE_INITIALIZED) {
            playOffset = position;
            player.start(playOffset * 1000);
        } else {
            statistics.onSeek();
            player.seekTo(position * 1000);
        }
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void setOnTokenInvalidListener(OnTokenInvalidListener listener) {
        this.tokenInvalidListener = listener;
    }

    @Override
    public void setPlayRate(float speed) {
        BJLog.d("setPlayRate : " + speed);
        BJFileLog.d(BJYVideoPlayerImpl.class, "setPlayRate : " + speed);
        // Values outside [0.5, 2.0] are dropped silently and leave the rate unchanged.
        if (speed < 0.5f || speed > 2.0f) {
            return;
        }
        player.setSpeed(speed);
        playRate = speed;
        // Keeps ticks on media-time seconds: 2.0 gives 500 ms, 0.5 gives 2000 ms, 1.5 truncates to
        // 666 ms.
        playingTicker.setInterval((int) (1000.0F / speed));
    }

    @Override
    public void setPreferredDefinitions(Iterable<VideoDefinition> preferredDefinitions) {
        dataSourceHelper.setPreferredDefinitions(preferredDefinitions);
    }

    @Override
    public void setUserInfo(String userName, String userIdentity) {
        AliLogger.getInstance().setUserInfo(userName, userIdentity);
        statistics.setUserInfo(userName, userIdentity);
        BJFileLog.d(BJYVideoPlayerImpl.class, "setUserInfo userName=" + userName + ", userIdentity=" + userIdentity);
    }

    @Override
    public void setupLocalVideoWithDownloadModel(DownloadModel downloadModel) {
        BJLog.d("setupLocalVideoWithDownloadModel");
        BJFileLog.d(BJYVideoPlayerImpl.class, "setupLocalVideoWithDownloadModel " + downloadModel.toString());
        AliLogger.getInstance().log("setupLocalVideoWithDownloadModel " + downloadModel.toString());
        resetPlayer();
        dataSourceHelper.makeLocalVideoItem(downloadModel);
        // Statistics get an empty CDN and the model's own definition and length.
        statistics.setVideoInfo(dataSourceHelper.getVideoUri(), dataSourceHelper.makeVideoItem(downloadModel),
                downloadModel.definition, "", downloadModel.totalLength);
        statistics.isOnlineVideo = false;
        loadDataSourceAndTryToPlay();
    }

    @Override
    @Deprecated
    public void setupLocalVideoWithFilePath(String path) {
        BJLog.d("setupLocalVideoWithFilePath");
        BJFileLog.d(BJYVideoPlayerImpl.class, "setupLocalVideoWithFilePath " + path);
        AliLogger.getInstance().log("setupLocalVideoWithFilePath" + path);
        // Empty or http-prefixed paths fail with -6, a missing file with -7; neither touches the
        // engine. Unlike the download-model path, statistics are not updated here.
        if (TextUtils.isEmpty(path) || path.startsWith("http")) {
            notifyError(-6, "invalid path:" + path);
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            notifyError(-7, "file not exist:" + path);
            return;
        }

        resetPlayer();
        dataSourceHelper.makeLocalVideoItem(path);
        loadDataSourceAndTryToPlay();
    }

    @Override
    public void setupOnlineVideoWithId(long videoId, String token) {
        BJLog.d("setupOnlineVideoWithId");
        BJFileLog.d(BJYVideoPlayerImpl.class, "play offset : " + playOffset);
        // The secondary token is passed as an empty string.
        setupOnlineVideoWithId(videoId, token, "");
    }

    @Override
    public void setupOnlineVideoWithId(long videoId, String token, @Deprecated String secondaryToken) {
        BJFileLog.d(BJYVideoPlayerImpl.class, "setupOnlineVideoWithId videoId=" + videoId);
        AliLogger.getInstance().log("setupOnlineVideoWithId videoId=" + videoId);
        // Reset before loading so the previous video stops and seekTarget returns to -1 while
        // the network request is in flight.
        resetPlayer();
        dataSourceHelper.setRuntimeVideoId(videoId);
        AliLogger.getInstance().setVideoId(String.valueOf(videoId)).setPlayType("点播");
        // Stored for rePlay. Loading is asynchronous; playback starts in the success callback of
        // loadVideoItem.
        this.token = token;
        this.secondaryToken = secondaryToken;
        loadVideoItem(videoId, token, secondaryToken);
    }

    @Override
    public void setupOnlineVideoWithVideoItem(VideoItem videoItem) {
        // No network request: the item is used as given and token is left unchanged.
        resetPlayer();
        dataSourceHelper.setVideoItem(videoItem);
        dataSourceHelper.makeOnlineVideoItem();
        statistics.setVideoInfo(dataSourceHelper.getVideoUri(), videoItem, dataSourceHelper.getSelectedDefinition(),
                dataSourceHelper.getVideoCDN(), dataSourceHelper.getPlayItem() == null ? 0L : dataSourceHelper.getPlayItem().size);
        loadDataSourceAndTryToPlay();
        String url = dataSourceHelper.getVideoUri();
        BJFileLog.d(BJYVideoPlayerImpl.class, "setupOnlineVideoWithVideoItem videoItem: url=" + url);
    }

    @Override
    public void stop() {
        BJLog.d("stop");
        BJFileLog.d(BJYVideoPlayerImpl.class, "stop");
        // Does not store a break point.
        player.stop();
        keepScreenOn(false);
    }

    @Override
    public void supportAdvertisement(boolean advertisement) {
    }

    @Override
    public void supportBackgroundAudio(boolean enabled) {
        backgroundAudio = enabled;
    }

    @Override
    public void supportLooping(boolean enabled) {
        BJLog.d("set support looping : " + enabled);
        BJFileLog.d(BJYVideoPlayerImpl.class, "set support looping : " + enabled);
        // The engine is only called when its flag differs, but the stored value always updates.
        if (enabled != player.isLooping()) {
            player.setLooping(enabled);
        }
        looping = enabled;
    }

    @Override
    public void toggleSubtitleEngine(boolean enabled) {
        // No engine before the first video with subtitles is loaded.
        if (subtitleEngine != null) {
            subtitleEngine.setEnabled(enabled);
        }
    }

    /**
     * Copies the stored looping flag and speed onto the engine; the ticker interval is not
     * touched.
     */
    final void restorePlayerSettings() {
        player.setLooping(looping);
        player.setSpeed(playRate);
    }


    /**
     * Report listeners are cleared with statistics and the subtitle listener in release, not here.
     */
    private void clearListeners() {
        tokenInvalidListener = null;
        errorListeners.clear();
        playingTimeListeners.clear();
        bufferedUpdateListeners.clear();
        bufferingListeners.clear();
        seekCompleteListeners.clear();
        statusChangeListeners.clear();
    }

    /**
     * Skips videos with no info or a non-positive id; stores position and duration in seconds.
     */
    final void saveBreakPoint() {
        if (breakPointMemory != null && getVideoInfo() != null && getVideoInfo().getVideoId() > 0) {
            breakPointMemory.saveBreakPointNow(getVideoInfo().getVideoId(), getCurrentPosition(), getDuration());
        }
    }

    /**
     * seekTarget is cleared even when there is no player; resetPending marks that a reset
     * happened for the event handlers to observe. A reload pending after a 403 is forgotten.
     */
    final void resetPlayer() {
        seekTarget = -1;
        resumeStatus = null;
        if (player == null) {
            return;
        }
        // Leaves data source and listeners in place; callers set a new source afterwards.
        player.reset();
        resetPending = true;
    }

    /**
     * The ticker listener is cleared even when the engine is already gone.
     */
    private void detachPlayerListeners() {
        playingTicker.setOnCounterListener(null);
        if (player != null) {
            player.setOnPlayerStatusChangeListener(null);
            player.setOnPlayerEventListener(null);
            player.setOnErrorEventListener(null);
        }
    }

    /**
     * Playback is started before subtitles are set up; with no video item play reports -8 and this
     * returns early.
     */
    final void loadDataSourceAndTryToPlay() {
        BJLog.d("loadDataSourceAndTryToPlay");
        player.setDataSource(dataSourceHelper);
        play();
        if (dataSourceHelper.getVideoItem() == null) {
            return;
        }
        // Creates the subtitle engine once and loads the first item marked default; if none is
        // marked, nothing loads.
        List<SubtitleItem> subtitleItemList = dataSourceHelper.getVideoItem().subtitleItems;
        if (!Utils.isEmptyList(subtitleItemList)) {
            if (subtitleEngine == null) {
                subtitleEngine = new SubtitleEngine(this);
                subtitleEngine.addCubChangeListener(cubChangeListener);
            }
            for (SubtitleItem item :
                    subtitleItemList) {
                if (item.isDefault) {
                    subtitleEngine.loadSubtitle(item.url);
                    break;
                }
            }
        }

        // Local videos configure the logger from values persisted by the last online load; missing
        // keys read as MMKV defaults.
        if (!this.dataSourceHelper.isOnlineVideo()) {
            AliLogger.getInstance().configure(logStore.decodeString("ali_log_url"), logStore.decodeInt("ali_log_level"));
        }
    }

    /**
     * Used by the lifecycle pause and by pause, which adds the break point save.
     */
    final void pausePlayback() {
        BJLog.d("pause");
        BJFileLog.d(BJYVideoPlayerImpl.class, "pause");
        player.pause();
        keepScreenOn(false);
    }

    private void retryLoadVideoItem(long videoId, String secondaryToken, String newToken) {
        // Reloads with the token supplied by the token-invalid listener, keeping the same id and
        // secondary token.
        loadVideoItem(videoId, newToken, secondaryToken);
    }

    private void attachPlayerListeners() {
        playingTicker.setOnCounterListener(counterListener);
        if (player != null) {
            player.setOnPlayerStatusChangeListener(playerStatusListener);
            player.setOnPlayerEventListener(playerEventListener);
            player.setOnErrorEventListener(errorEventListener);
        }
    }

    /**
     * Each listener gets its own PlayerError. Codes -6, -7 and -8 come from this class; others
     * come from the loader.
     */
    void notifyError(int errorCode, String message) {
        for (OnPlayerErrorListener listener :
                errorListeners) {
            listener.onError(new PlayerError(errorCode, message));
        }
    }

    @Override
    public void play(int position) {
        BJLog.d("play offset : " + position);
        BJFileLog.d(BJYVideoPlayerImpl.class, "play offset : " + position);
        // Nothing can start without a video item, so this reports -8 and leaves the state as is.
        if (dataSourceHelper.getVideoItem() == null) {
            BJLog.e("videoItem == null. 视频未初始化");
            BJFileLog.d(BJYVideoPlayerImpl.class, "videoItem == null. 视频未初始化");
            notifyError(-8, "视频未初始化");
            return;
        }
        // Saves the old position before playOffset is overwritten.
        saveBreakPoint();
        this.playOffset = position;
        switch (getPlayerStatus()) {
            // A prepared engine starts at the offset and then seeks; e.g. play(90) calls
            // start(90000) then seek(90), which, once the engine reports started, calls
            // seekTo(90000) and counts a seek in statistics.
            case STATE_PREPARED:
                BJLog.d("STATE_PREPARED start : " + position);
                player.start(position * 1000);
                if (position > 0) {
                    seek(position);
                }
                break;
            // Already playing: only move to the position.
            case STATE_STARTED:
                BJLog.d("STATE_STARTED start : " + position);
                seek(position);
                break;
            // Idle or other states start from the offset in milliseconds.
            default:
                BJLog.d("default start : " + position);
                player.start(position * 1000);
                break;
        }
        // Throws when no view is bound.
        keepScreenOn(true);
    }

    private void initPlayer(Context context, PlayerType playerType) {
        this.context = context;
        // Any type other than IJK gets the platform player, which needs the context.
        if (playerType == PlayerType.IJKPlayer) {
            player = new IjkPlayer();
        } else {
            player = new DefaultPlayer(context);
        }
        attachPlayerListeners();
        // A new statistics instance for each engine, bound to it.
        statistics = new PlaybackStatistics();
        statistics.setPlayer(player);
    }

    void loadVideoItem(long videoId, String token, String secondaryToken) {
        BJLog.d("load video item");
        BJFileLog.d(BJYVideoPlayerImpl.class, "loadVideoItem videoId" + videoId);
        // Only the latest request is kept in disposable, and release disposes it; an earlier
        // subscription still running is cancelled here, so its answer loads nothing.
        LPRxUtils.dispose(disposable);
        disposable = dataLoader.getVideoInfo(videoId, token, secondaryToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoItem -> {
                            // Read before the new item replaces the helper's state, so a reload
                            // after a 403 can put it back.
                            VideoDefinition definition = dataSourceHelper.getSelectedDefinition();
                            dataSourceHelper.setVideoItem(videoItem);
                            dataSourceHelper.makeOnlineVideoItem();
                            // A reload after a 403 keeps the definition chosen.
                            if (resumeStatus != null) {
                                dataSourceHelper.changeSelectedDefinition(definition);
                            }
                            // Partner config, when present, configures the shared logger and
                            // persists the same values for later local playback.
                            PartnerConfig partnerConfig = videoItem.partnerConfig;
                            if (partnerConfig != null) {
                                partnerConfig.mergeConfig();
                                AliLogger.getInstance().configure(videoItem.partnerConfig.getStringConfig("ali_log_url"),
                                        videoItem.partnerConfig.getIntConfig("ali_log_level"));
                                logStore.encode("ali_log_url", videoItem.partnerConfig.getStringConfig("ali_log_url"));
                                logStore.encode("ali_log_level", videoItem.partnerConfig.getIntConfig("ali_log_level"));
                            }
                            BJLog.d("load video success " + dataSourceHelper.getVideoUri());
                            BJFileLog.d(BJYVideoPlayerImpl.class, "load video success " + dataSourceHelper.getVideoUri());
                            statistics.setVideoInfo(dataSourceHelper.getVideoUri(), videoItem, dataSourceHelper.getSelectedDefinition(), dataSourceHelper.getVideoCDN(), dataSourceHelper.getPlayItem() == null ? 0L : dataSourceHelper.getPlayItem().size);
                            AliLogger.getInstance().log("加载完成，准备播放 url=" + dataSourceHelper.getVideoUri());
                            loadDataSourceAndTryToPlay();
                        },
                        error -> {
                            BJLog.d("load video item fail: " + error.getMessage());
                            BJFileLog.e(BJYVideoPlayerImpl.class, "load video item fail: " + error.getMessage());
                            AliLogger.getInstance().logError("load video item fail: " + error.getMessage());
                            LPError lpError = PBUtils.convertException(error);
                            int errorCode = lpError.getCode();
                            // invalid token: let the listener supply a new one
                            if (errorCode >= 5101 && errorCode <= 5103) {
                                OnTokenInvalidListener listener = tokenInvalidListener;
                                if (listener == null) {
                                    notifyError(lpError.getCode(), lpError.getMessage());
                                    return;
                                }
                                listener.onTokenInvalid(dataSourceHelper.getRuntimeVideoInfo().getVideoId(),
                                        newToken -> retryLoadVideoItem(videoId, secondaryToken, newToken));
                            } else {
                                notifyError(lpError.getCode(), lpError.getMessage());
                            }
                        });
    }

    /**
     * Changes the window flag only when the view's context is an Activity; any other context is a
     * no-op.
     */
    private void keepScreenOn(boolean keep) {
        if (playerView == null) {
            throw new IllegalStateException("playerView is null, call bindPlayerView first!");
        }
        if (playerView.getContext() instanceof Activity) {
            Window window = ((Activity) playerView.getContext()).getWindow();
            if (keep) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Tears down the current engine and builds a new one with the stored context, so a view must
     * be bound. Statistics are replaced and the view gets the new engine with render type 0.
     */
    void switchPlayerType(PlayerType playerType) {
        detachPlayerListeners();
        if (player != null) {
            player.stop();
            player.destroy();
            player = null;
        }
        initPlayer(context, playerType);
        playerView.setVideoPlayer(player);
        playerView.setRenderType(0, true);
    }

    /**
     * Maps SDK error codes to message text; codes not listed here get no text.
     */
    String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case BJYPlayerSDK.Error.IJK_UNKNOWN_ERROR:
                return "播放器内部错误";
            case BJYPlayerSDK.Error.IJK_PREPARE_ERROR:
                return "播放错误";
            case BJYPlayerSDK.Error.IJK_OPEN_VIDEO_ERROR:
                return "播放错误";
            case BJYPlayerSDK.Error.BJY_OPEN_PATH_ERR:
                return "视频文件路径错误";
            case BJYPlayerSDK.Error.BJY_NETWORK_ERR:
                return "网络错误";
            default:
                return "";

        }
    }

}
