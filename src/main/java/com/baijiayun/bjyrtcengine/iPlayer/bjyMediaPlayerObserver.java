package com.baijiayun.bjyrtcengine.iPlayer;

/**
 * Events of a bjyMediaPlayer.
 */
public interface bjyMediaPlayerObserver {
    /**
     * Told only after playback has been started.
     */
    void onPrepared();

    /** what and extra as MediaPlayer's OnErrorListener gives them. */
    void onError(int what, int extra);
}
