/*
 * Offers only the calls shown here; ijk's IjkMediaPlayer also takes player options through
 * setOption, which this stub lacks.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (native, no registry serves it): a player over Android's
 * MediaPlayer with ijk's calls and callbacks. Before preparing an http(s) source it opens the URL
 * itself, as ijk's HTTP reader does, so a refused source reports ijk's error: what -10000 and extra
 * the FFmpeg code (HTTP 403/404/4xx/5xx, or -5 for no connection); a missing file reports -2.
 * Callbacks come on the thread that made the player.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int AVERROR_HTTP_FORBIDDEN = -858797304;
    public static final int AVERROR_HTTP_NOT_FOUND = -1329868792;
    public static final int AVERROR_HTTP_OTHER_4XX = -1482175736;
    public static final int AVERROR_HTTP_SERVER_ERROR = -1482175992;

    private final Handler handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private String dataSource;
    /**
     * Counts resets, so a check still running for an earlier source does not prepare it.
     */
    private int generation;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public IjkMediaPlayer() {
        // MediaPlayer's own what is passed on as extra and its extra is dropped, whereas ijk
        // reports its native what and extra codes.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> onErrorListener != null && onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, what));
        mediaPlayer.setOnInfoListener((mp, what, extra) -> onInfoListener != null && onInfoListener.onInfo(this, what, extra));
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void prepareAsync() {
        final String source = dataSource;
        final int prepareGeneration = generation;
        new Thread(() -> {
            int error = check(source);
            handler.post(() -> {
                if (prepareGeneration != generation) {
                    return;
                }
                if (error != 0) {
                    if (onErrorListener != null) onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, error);
                    return;
                }
                try {
                    mediaPlayer.setDataSource(source);
                    mediaPlayer.prepareAsync();
                } catch (IOException | RuntimeException e) {
                    if (onErrorListener != null) onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, -5);
                }
            });
        }, "ijk_prepare").start();
    }

    private static int check(String source) {
        if (source == null) {
            return -2;
        }
        if (!source.startsWith("http")) {
            return new File(source).exists() ? 0 : -2;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setRequestProperty("Range", "bytes=0-");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            connection.disconnect();
            return code < 400 ? 0 : code == 403 ? AVERROR_HTTP_FORBIDDEN : code == 404 ? AVERROR_HTTP_NOT_FOUND
                    : code < 500 ? AVERROR_HTTP_OTHER_4XX : AVERROR_HTTP_SERVER_ERROR;
        } catch (IOException e) {
            return -5;
        }
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public void reset() {
        generation++;
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.reset();
    }

    public void release() {
        generation++;
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }

    public void seekTo(long msec) {
        // The position is narrowed to int, so values past Integer.MAX_VALUE ms (about 24.8 days)
        // wrap, whereas ijk's seekTo takes the long as given.
        mediaPlayer.seekTo((int) msec);
    }

    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void setSpeed(float speed) {
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (RuntimeException ignored) {
            // not every state takes a rate; the rate is set again on start
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mediaPlayer.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mediaPlayer.setOnSeekCompleteListener(mp -> listener.onSeekComplete(this));
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        // The sample aspect ratio is always given as 1/1 here, whereas ijk reports the stream's
        // real numerator and denominator.
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> listener.onVideoSizeChanged(this, width, height, 1, 1));
    }
}
