/*
 * Runs on each counter tick: it reads position, duration and buffer percentage from the player.
 * When the duration is positive and the position non-negative, it pushes time and buffer updates
 * to listeners and offers a throttled break point while playing.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.log.BJFileLog;
import com.baijiayun.videoplayer.event.OnCounterListener;
import com.baijiayun.videoplayer.listeners.OnBufferedUpdateListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;

class PlayingProgressUpdater implements OnCounterListener {
    final BJYVideoPlayerImpl player;

    PlayingProgressUpdater(BJYVideoPlayerImpl player) {
        this.player = player;
    }

    @Override
    public void onCounterUpdated() {
        int currentPosition = this.player.getCurrentPosition();
        int duration = this.player.getDuration();
        int bufferPercentage = this.player.getBufferPercentage();
        if (duration > 0 && currentPosition >= 0) {
            // Keeps the last good position.
            this.player.lastGoodPosition = currentPosition;
            // While a seekTarget is pending, earlier positions are held back so
            // listeners don't see the pre-seek time.
            if (currentPosition >= this.player.seekTarget) {
                // With seekTarget 30, a tick at 30 is shown but the hold stays, and a tick at 31
                // clears it. Reaching the duration also clears it. With seekTarget -1 every tick
                // passes.
                if (currentPosition > this.player.seekTarget || currentPosition == duration) {
                    this.player.seekTarget = -1;
                }
                for (OnPlayingTimeChangeListener onPlayingTimeChange : this.player.playingTimeListeners) {
                    onPlayingTimeChange.onPlayingTimeChange(currentPosition, duration);
                }
            }
            for (OnBufferedUpdateListener onBufferedPercentageChange : this.player.bufferedUpdateListeners) {
                onBufferedPercentageChange.onBufferedPercentageChange(bufferPercentage);
            }
            // Saves only for a video with a positive id while the status is STATE_STARTED.
            // BreakPointMemoryStore then keeps only positions divisible by 5 or near the end.
            if (!(this.player.breakPointMemory == null || this.player.getVideoInfo() == null || this.player.getVideoInfo().getVideoId() <= 0 || this.player.getPlayerStatus() != PlayerStatus.STATE_STARTED)) {
                this.player.breakPointMemory.saveBreakPointThrottled(this.player.getVideoInfo().getVideoId(), currentPosition, duration);
            }
            // Logs on positions divisible by 5.
            if (currentPosition % 5 == 0) {
                BJFileLog.d(BJYVideoPlayerImpl.class, "onCounterUpdated " + currentPosition + ", buffer=" + bufferPercentage);
            }
        }
    }
}
