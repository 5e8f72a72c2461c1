package com.baijiayun.constant;

import android.media.MediaPlayer;

/**
 * What the player underneath is and, for Android's MediaPlayer, its video size, duration and
 * position (ms) at the time of asking.
 */
public class MediaPlayerDebugInfo {
    public String playerName;
    public int videoWidth;
    public int videoHeight;
    public int duration;
    public int currentPosition;

    public MediaPlayerDebugInfo(Object mediaPlayer) {
        playerName = mediaPlayer == null ? "none" : mediaPlayer.getClass().getSimpleName();
        if (mediaPlayer instanceof MediaPlayer) {
            MediaPlayer mp = (MediaPlayer) mediaPlayer;
            // In a state where MediaPlayer refuses these calls, the values read so far are kept
            // and the rest stay 0.
            try {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                duration = mp.getDuration();
                currentPosition = mp.getCurrentPosition();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    @Override
    public String toString() {
        return playerName + " " + videoWidth + "x" + videoHeight + " " + currentPosition + "/" + duration + "ms";
    }
}
