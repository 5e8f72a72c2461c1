package com.baijiayun.videoplayer.player;

import android.view.SurfaceView;

import com.baijiayun.videoplayer.event.OnErrorEventListener;
import com.baijiayun.videoplayer.event.OnPlayerEventListener;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.util.VideoDataSourceHelper;

/**
 * A media player under BJYVideoPlayerImpl; positions and durations in milliseconds.
 */
public interface IPlayer {
    /**
     * This is the source that start(int) prepares when needed; the last one set is used.
     */
    void setDataSource(VideoDataSourceHelper dataSource);

    /**
     * Prepares the source set last if needed and plays from msec.
     */
    void start(int msec);

    void pause();

    void stop();

    void reset();

    void destroy();

    void seekTo(int msec);

    void setSpeed(float speed);

    void setLooping(boolean looping);

    boolean isLooping();

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    /**
     * 0 to 100, as last reported by the engine's buffering callback.
     */
    int getBufferedPercentage();

    PlayerStatus getPlayerState();

    /**
     * The engine object itself: the SplendidPlayer subclass for BJYPlayer, or IjkMediaPlayer.
     */
    Object getMediaPlayer();

    /**
     * The view the video is drawn on; BJYPlayerView hands it over once the player is prepared.
     */
    void setRenderView(SurfaceView view);

    void setOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener);

    void setOnPlayerEventListener(OnPlayerEventListener listener);

    void setOnErrorEventListener(OnErrorEventListener listener);
}
