package com.baijiayun.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceView;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.player.BJYInternalMediaPlayer;
import com.baijiayun.player.SplendidPlayer;

import java.io.File;

/**
 * PlayerType.BJYPlayer: the player over the SDK's own engine, SplendidPlayer. The engine tells its
 * native side of each event; its callbacks are taken here as well and handled on the main thread.
 * The engine starts playing as soon as it is prepared and when a seek completes, so a player that
 * should not be playing then is paused again. Errors are -88011 with 10087 (no such file), 10088
 * (network source) or 10081 (open failed).
 */
public class DefaultPlayer extends BasePlayer {
    /**
     * The engine keeps this player so its callbacks can be routed back here. Each DefaultPlayer
     * has its own engine.
     */
    private final Engine engine = new Engine(this);

    public DefaultPlayer(Context context) {
        // This runs in the constructor, so it happens before openSource can make any media_ call
        // on the engine.
        BJYInternalMediaPlayer.loadSo();
    }

    static class Engine extends SplendidPlayer {
        final DefaultPlayer player;

        Engine(DefaultPlayer player) {
            this.player = player;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            super.onPrepared(mp);
            // The status is read only after onEnginePrepared has run, so the status that call
            // leaves behind decides whether playback goes on.
            player.handler.post(() -> {
                player.onEnginePrepared();
                if (player.getPlayerState() != PlayerStatus.STATE_STARTED) {
                    media_pause();
                }
            });
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            super.onSeekComplete(mp);
            player.handler.post(() -> {
                player.onEngineSeekComplete();
                if (player.getPlayerState() != PlayerStatus.STATE_STARTED) {
                    media_pause();
                }
            });
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            super.onCompletion(mp);
            player.handler.post(player::onEngineCompletion);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            super.onBufferingUpdate(mp, percent);
            // This is written straight from the engine callback, not posted. Only the latest
            // percent is kept.
            player.bufferedPercentage = percent;
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            super.onVideoSizeChanged(mp, width, height);
            // The engine gives no sample aspect ratio, so 1:1 is passed on.
            player.handler.post(() -> player.onEngineVideoSize(width, height, 1, 1));
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            boolean result = super.onError(mp, what, extra);
            // The path is captured before posting, so the error is judged by the path that was
            // open when the engine failed.
            String path = player.path;
            // Any path starting with "http" (https too) counts as a network source.
            player.handler.post(() -> player.onEngineError(-88011, path != null && path.startsWith("http") ? BJYPlayerSDK.Error.BJY_NETWORK_ERR : BJYPlayerSDK.Error.IJK_OPEN_VIDEO_ERROR));
            return result;
        }
    }

    @Override
    protected void openSource(String path) {
        // Only absolute paths are checked. URLs and relative paths go straight to the engine. The
        // error is posted, so listeners hear it after openSource returns, the same as engine
        // errors.
        if (path.startsWith("/") && !new File(path).exists()) {
            handler.post(() -> onEngineError(-88011, BJYPlayerSDK.Error.BJY_OPEN_PATH_ERR));
            return;
        }
        // Every open initialises the engine again, using this player's identity hash.
        engine.media_init(System.identityHashCode(this));
        engine.media_open(path);
    }

    @Override
    protected void engineStart() {
        engine.media_play();
    }

    @Override
    protected void enginePause() {
        engine.media_pause();
    }

    @Override
    protected void engineStop() {
        engine.media_stop();
    }

    @Override
    protected void engineReset() {
        // Reset and release both uninit the engine. The next openSource inits it again.
        engine.media_uninit();
    }

    @Override
    protected void engineRelease() {
        engine.media_uninit();
    }

    @Override
    protected void engineSeek(int msec) {
        engine.media_seek_to(msec);
    }

    /**
     * The engine plays at normal rate only.
     */
    @Override
    protected void engineSpeed(float speed) {
    }

    /**
     * The engine does not loop; the player sends it back to the start at the end.
     */
    @Override
    protected void engineLooping(boolean looping) {
    }

    @Override
    protected int enginePosition() {
        // A negative value from the engine reads as 0.
        return Math.max(engine.media_get_current_playpos(), 0);
    }

    @Override
    protected int engineDuration() {
        return Math.max(engine.media_get_total_playpos(), 0);
    }

    @Override
    public Object getMediaPlayer() {
        return engine;
    }

    @Override
    public void setRenderView(SurfaceView view) {
        // This is a static call on SplendidPlayer and takes no engine instance.
        SplendidPlayer.Uim_Set_Player_Surface(view);
    }
}
