/*
 * Receives a playback failure wrapped in a PlayerError object.
 */
package com.baijiayun.videoplayer.listeners;

import com.baijiayun.videoplayer.player.error.PlayerError;

public interface OnPlayerErrorListener {
    void onError(PlayerError error);
}
