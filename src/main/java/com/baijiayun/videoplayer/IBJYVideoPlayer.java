/*
 * Declares what an app does with a player: choose a source (an online video by id and token, a
 * VideoItem it already holds, or a local DownloadModel), attach a BJYPlayerView, drive playback,
 * tune it with rate, looping, definition and subtitles, and register listeners for buffering,
 * errors, status, time, seeks and reports. As a LifecycleObserver it follows the Lifecycle it is
 * added to. The seconds used here differ from BasePlayer, which counts in milliseconds.
 */
package com.baijiayun.videoplayer;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.baijiayun.constant.MediaPlayerDebugInfo;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.videoplayer.bean.BJYVideoInfo;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.listeners.OnBufferedUpdateListener;
import com.baijiayun.videoplayer.listeners.OnBufferingListener;
import com.baijiayun.videoplayer.listeners.OnPlayerErrorListener;
import com.baijiayun.videoplayer.listeners.OnPlayerReportListener;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.listeners.OnSeekCompleteListener;
import com.baijiayun.videoplayer.listeners.OnTokenInvalidListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.subtitle.OnCubChangeListener;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

/**
 * The video player: made by VideoPlayerFactory and bound to a lifecycle. Positions and durations
 * are in seconds.
 */
public interface IBJYVideoPlayer extends LifecycleObserver {
    /**
     * The token goes with the request for this video id; OnTokenInvalidListener's callback is
     * where a refused token gets replaced.
     */
    void setupOnlineVideoWithId(long videoId, String token);

    /**
     * Same as the two-argument form, with a second token sent along.
     */
    void setupOnlineVideoWithId(long videoId, String token, String secondaryToken);

    /**
     * Takes a VideoItem such as the data of a VideoData response, with its definitions, CDN URLs,
     * subtitles and partner settings.
     */
    void setupOnlineVideoWithVideoItem(VideoItem videoItem);

    void setupLocalVideoWithDownloadModel(DownloadModel downloadModel);

    /**
     * Kept for old callers; setupLocalVideoWithDownloadModel is the other local entry point.
     */
    @Deprecated
    void setupLocalVideoWithFilePath(String path);

    void bindPlayerView(BJYPlayerView videoView);

    void play();

    void play(int position);

    void pause();

    void stop();

    void seek(int position);

    void rePlay();

    void release();

    void setAutoPlay(boolean autoPlay);

    void setPlayRate(float speed);

    void supportLooping(boolean enabled);

    void supportBackgroundAudio(boolean enabled);

    void supportAdvertisement(boolean advertisement);

    void setUserInfo(String userName, String userIdentity);

    void enableBreakPointMemory(Context context);

    boolean changeDefinition(VideoDefinition definition);

    /**
     * Order of the iterable is the only ranking the player is given.
     */
    void setPreferredDefinitions(Iterable<VideoDefinition> preferredDefinitions);

    void changeSubtitlePath(String path);

    void toggleSubtitleEngine(boolean enabled);

    void addCubChangeListener(OnCubChangeListener listener);

    void addOnBufferUpdateListener(OnBufferedUpdateListener listener);

    void addOnBufferingListener(OnBufferingListener listener);

    void addOnPlayerErrorListener(OnPlayerErrorListener listener);

    void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener);

    void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener);

    void addOnSeekCompleteListener(OnSeekCompleteListener listener);

    void addReportListener(OnPlayerReportListener listener);

    /**
     * Set, not added, unlike the other listeners here.
     */
    void setOnTokenInvalidListener(OnTokenInvalidListener listener);

    int getCurrentPosition();

    int getDuration();

    int getBufferPercentage();

    float getPlayRate();

    PlayerStatus getPlayerStatus();

    /**
     * Callers must check for null before reading id, title, definition or subtitles.
     */
    @Nullable
    BJYVideoInfo getVideoInfo();

    MediaPlayerDebugInfo getMediaPlayerDebugInfo();

    boolean isPlaying();

    boolean isPlayLocalVideo();
}
