package com.baijiayun.livecore.wrapper.listener;

/** What happens to the streams the player plays, on the main thread. */
public interface LPPlayerListener {
    /**
     * Video and audio report success separately, so one user may get both calls.
     */
    void onPlayVideoSuccess(String userId);

    void onPlayAudioSuccess(String userId);

    void onPlayClose(String userId);

    /** The user's stream could not be played, or its connection was lost. */
    void onPlayFailed(String userId);

    void onPlayLag(String userId, int lagTip);
}
