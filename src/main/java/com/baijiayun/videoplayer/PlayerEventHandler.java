/*
 * Handles non-error player events for BJYVideoPlayerImpl. Each event goes first to the ticker and
 * statistics. After that, a prepared event binds the render and decides on autoplay, size changes
 * go to the view, and buffering, seek and completion events go out to their listeners. seekTarget
 * is set when a seek starts and reset to -1 on seek complete or play complete. That reset ends the
 * hold PlayingProgressUpdater puts on earlier positions.
 */
package com.baijiayun.videoplayer;

import android.os.Bundle;

import com.baijiayun.log.BJFileLog;
import com.baijiayun.videoplayer.event.OnPlayerEventListener;
import com.baijiayun.videoplayer.listeners.OnBufferingListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.listeners.OnSeekCompleteListener;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.player.PlayerStatus;

class PlayerEventHandler implements OnPlayerEventListener {
    final BJYVideoPlayerImpl player;

    PlayerEventHandler(BJYVideoPlayerImpl player) {
        this.player = player;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        this.player.playingTicker.onEvent(eventCode, bundle);
        this.player.statistics.onEvent(eventCode, bundle);
        switch (eventCode) {
            // The render is bound and the watermark shown first. Without autoPlay, playback is
            // paused right after prepare; a reload after a 403 plays if the video played and stays
            // paused if it was paused.
            case -99018: // prepared
                boolean autoPlay;
                if (this.player.playerView != null) {
                    this.player.playerView.bindRender();
                    this.player.playerView.showWaterMark(this.player.dataSourceHelper.getWatermark());
                }
                PlayerStatus resume = this.player.resumeStatus;
                // Cleared right away, so only the first prepare after a 403 reload uses the
                // carried status.
                this.player.resumeStatus = null;
                // STATE_STARTED gives true and STATE_PAUSED gives false. Any other value, null
                // included, falls back to the player's autoPlay setting.
                autoPlay = resume == PlayerStatus.STATE_STARTED || resume != PlayerStatus.STATE_PAUSED && this.player.autoPlay;
                BJFileLog.d(BJYVideoPlayerImpl.class, "onPrepared autoPlay=" + autoPlay);
                if (!autoPlay) {
                    this.player.pausePlayback();
                }
                break;
            case -99017: // video size changed
                if (bundle != null) {
                    int width = bundle.getInt("int_arg1");
                    int height = bundle.getInt("int_arg2");
                    int sar_num = bundle.getInt("int_arg3");
                    int sar_den = bundle.getInt("int_arg4");
                    if (this.player.playerView != null) {
                        this.player.playerView.onVideoSizeChange(width, height, sar_num, sar_den);
                    }
                }
                break;
            case -99016: // play complete
                for (OnPlayingTimeChangeListener onPlayingTimeChange : this.player.playingTimeListeners) {
                    // Both arguments are the duration divided by 1000, so listeners see position
                    // equal to length at the end.
                    onPlayingTimeChange.onPlayingTimeChange(this.player.player.getDuration() / 1000, this.player.player.getDuration() / 1000);
                }
                // Ends any seek hold, so PlayingProgressUpdater forwards positions again.
                this.player.seekTarget = -1;
                BJFileLog.d(BJYVideoPlayerImpl.class, "play complete");
                break;
            case -99014: // seek complete
                for (OnSeekCompleteListener onSeekComplete : this.player.seekCompleteListeners) {
                    onSeekComplete.onSeekComplete();
                }
                // Position is saved right after a seek lands, not left to the next throttled tick.
                this.player.saveBreakPoint();
                this.player.seekTarget = -1;
                BJLog.d("seek complete " + this.player.getCurrentPosition());
                BJFileLog.d(BJYVideoPlayerImpl.class, "seek complete " + this.player.getCurrentPosition());
                break;
            case -99013: // seek started, target in milliseconds
                // int_data is divided by 1000: 30500 becomes 30. Ticks reporting less than 30 are
                // then held back until the hold ends.
                this.player.seekTarget = bundle.getInt("int_data") / 1000;
                BJFileLog.d(BJYVideoPlayerImpl.class, "seekTo " + this.player.seekTarget);
                break;
            case -99011: // buffering end
                for (OnBufferingListener onBufferingEnd : this.player.bufferingListeners) {
                    onBufferingEnd.onBufferingEnd();
                }
                BJFileLog.d(BJYVideoPlayerImpl.class, "buffer end");
                break;
            case -99010: // buffering start
                for (OnBufferingListener onBufferingStart : this.player.bufferingListeners) {
                    onBufferingStart.onBufferingStart();
                }
                BJFileLog.d(BJYVideoPlayerImpl.class, "buffer start");
                break;
            default:
                break;
        }
        if (bundle != null) {
            // Listeners and the ticker have already read the bundle by this point.
            bundle.clear();
        }
    }
}
