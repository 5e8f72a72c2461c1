/*
 * Handles player errors for BJYVideoPlayerImpl: it logs each one, feeds it to the ticker and
 * statistics, and then recovers where it can. An HTTP 403 reloads the same video with the current
 * tokens. A -88011 error retries on the next CDN after one second. Once no CDN is left, an
 * IjkPlayer hit by its unknown error is switched to the BJY player, and any other failure goes to
 * notifyError. Every other code goes straight to notifyError. The bundle is cleared at the end, so
 * all its values must be read before then.
 */
package com.baijiayun.videoplayer;

import android.os.Bundle;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.log.BJFileLog;
import com.baijiayun.videoplayer.event.OnErrorEventListener;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.logging.AliLogger;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.player.PlayerType;
import com.baijiayun.videoplayer.player.ijk.IjkPlayer;

class ErrorEventHandler implements OnErrorEventListener {
    final BJYVideoPlayerImpl player;

    private void hotSwitchToBjyPlayer() {
        BJLog.e("BJYVideoPlayerImpl", "-10000 hotSwitch");
        AliLogger.getInstance().reportInfo("-10000 hot switch to bjyPlayer");
        this.player.switchPlayerType(PlayerType.BJYPlayer);
        this.player.loadDataSourceAndTryToPlay();
    }

    private void reloadPlayer() {
        this.player.loadDataSourceAndTryToPlay();
    }

    ErrorEventHandler(BJYVideoPlayerImpl player) {
        this.player = player;
    }

    @Override
    public void onErrorEvent(int errorCode, Bundle bundle) {
        BJLog.e("BJYVideoPlayerImpl", "onError : code = " + errorCode + ", Message = " + (bundle == null ? "no message" : bundle.toString()));
        BJFileLog.e(BJYVideoPlayerImpl.class, "onErrorEvent : code = " + errorCode + ", Message = " + (bundle == null ? "no message" : bundle.toString()));
        // Ticker and statistics see every error before any recovery starts, including errors that
        // are later recovered.
        this.player.playingTicker.onEvent(errorCode, bundle);
        this.player.statistics.onEvent(errorCode, bundle);
        int detailCode;
        switch (errorCode) {
            case -88019:
                // http error; on 403 the video is loaded again and resumed
                detailCode = 0;
                if (bundle != null) {
                    detailCode = bundle.getInt("int_arg1", 0);
                }
                // The player is in error by now: the status and position the error came in are in the
                // bundle. A video that had started resumes at its position, and the reload keeps the
                // definition and the playing state (resumeStatus).
                if (detailCode == 403) {
                    long videoId = this.player.dataSourceHelper.getRuntimeVideoInfo().getVideoId();
                    // The bundle is non-null here: a detail code of 403 can only have been read
                    // from a bundle.
                    PlayerStatus carryResume = (PlayerStatus) bundle.getSerializable("serializable_data");
                    if (carryResume == PlayerStatus.STATE_STARTED || carryResume == PlayerStatus.STATE_PAUSED) {
                        // int_arg2 is divided by 1000 with truncation, so 65400 becomes an offset
                        // of 65.
                        this.player.playOffset = bundle.getInt("int_arg2") / 1000;
                    }
                    this.player.resetPlayer();
                    // This is set after resetPlayer. The prepared handler in PlayerEventHandler
                    // reads it once and clears it to choose between playing and pausing.
                    this.player.resumeStatus = carryResume;
                    this.player.loadVideoItem(videoId, this.player.token, this.player.secondaryToken);
                }
                AliLogger.getInstance().reportError("播放器报错，http error " + detailCode);
                break;
            case -88011:
                // try the next CDN; when none is left, switch player or report the error
                this.player.mainHandler.removeCallbacksAndMessages(null);
                if (this.player.dataSourceHelper.switchCDN()) {
                    BJLog.e("BJYVideoPlayerImpl", "switchCDN=" + this.player.dataSourceHelper.getVideoUri());
                    // A video that had started resumes on the next CDN where the error came in; one
                    // that failed to open starts where it was to start.
                    PlayerStatus status = (PlayerStatus) bundle.getSerializable("serializable_data");
                    if (status == PlayerStatus.STATE_STARTED || status == PlayerStatus.STATE_PAUSED) {
                        this.player.playOffset = bundle.getInt("int_arg2") / 1000;
                    }
                    this.player.resetPlayer();
                    this.player.statistics.onCDNSwitch(this.player.dataSourceHelper.getVideoUri(), this.player.dataSourceHelper.getVideoCDN());
                    // The reload waits one second after the reset.
                    this.player.mainHandler.postDelayed(() -> reloadPlayer(), 1000);
                } else {
                    // With no bundle the detail code stays Integer.MAX_VALUE, and that value is
                    // passed to notifyError.
                    detailCode = Integer.MAX_VALUE;
                    if (bundle != null) {
                        detailCode = bundle.getInt("int_arg1");
                    }
                    // The hot switch is scheduled only when the active player is an IjkPlayer and
                    // the detail is IJK_UNKNOWN_ERROR. The break skips notifyError, so listeners
                    // are not told about an error that is being retried.
                    if (detailCode == BJYPlayerSDK.Error.IJK_UNKNOWN_ERROR && (this.player.player instanceof IjkPlayer)) {
                        this.player.mainHandler.postDelayed(() -> hotSwitchToBjyPlayer(), 1000);
                        break;
                    }
                    this.player.notifyError(detailCode, this.player.getErrorMessage(detailCode));
                    BJLog.e("BJYVideoPlayerImpl", "showError " + errorCode + ", msg=" + this.player.getErrorMessage(detailCode));
                    AliLogger.getInstance().reportError("播放器报错，是否为ijk=" + (this.player.player instanceof IjkPlayer) + ", errorCode=" + errorCode + ", msg=" + this.player.getErrorMessage(detailCode));
                    break;
                }
                break;
            default:
                this.player.notifyError(errorCode, bundle == null ? "no message" : bundle.toString());
                AliLogger.getInstance().reportError("播放器报错，eventCode=" + errorCode + ", msg=" + (bundle != null ? bundle.toString() : "no message"));
                break;
        }
        if (bundle != null) {
            // Clearing here is why every case reads its bundle values before the switch ends.
            bundle.clear();
        }
    }
}
