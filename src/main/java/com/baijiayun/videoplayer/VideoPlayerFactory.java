package com.baijiayun.videoplayer;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

import com.baijiayun.BJYPlayerSDK;

/**
 * Makes the video player, of the player type set on the SDK, and binds it to a lifecycle: it pauses
 * and resumes with it (unless it plays in the background) and is released when it is destroyed.
 */
public class VideoPlayerFactory {
    public static IBJYVideoPlayer createPlayer(Context context, Lifecycle lifecycle) {
        // The player type is read at each call, so it has to be set on the SDK before the player
        // is made.
        BJYVideoPlayerImpl player = new BJYVideoPlayerImpl(context, BJYPlayerSDK.PLAYER_TYPE);
        lifecycle.addObserver(player);
        return player;
    }
}
