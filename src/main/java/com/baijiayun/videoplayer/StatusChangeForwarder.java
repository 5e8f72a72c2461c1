/*
 * Passes each player status change to statistics and then to registered listeners. On the first
 * STATE_STARTED while resetPending is set, the flag is cleared and player settings are restored
 * once, before listeners hear of the change.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;

class StatusChangeForwarder implements OnPlayerStatusChangeListener {
    final BJYVideoPlayerImpl player;

    StatusChangeForwarder(BJYVideoPlayerImpl player) {
        this.player = player;
    }

    @Override
    public void onStatusChange(PlayerStatus playerStatus) {
        this.player.statistics.onStatusChange(playerStatus);
        if (this.player.resetPending && playerStatus == PlayerStatus.STATE_STARTED) {
            this.player.resetPending = false;
            this.player.restorePlayerSettings();
        }
        for (OnPlayerStatusChangeListener onStatusChange : this.player.statusChangeListeners) {
            onStatusChange.onStatusChange(playerStatus);
        }
    }
}
