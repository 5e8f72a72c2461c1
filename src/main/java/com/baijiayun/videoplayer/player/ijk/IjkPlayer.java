/*
 * Adapts IjkMediaPlayer to BasePlayer. Each engine method is a single call to the matching
 * IjkMediaPlayer method. Each IjkMediaPlayer callback set in the constructor goes to the
 * BasePlayer hook for prepared, completion, seek complete, video size, buffering or error.
 * openSource only starts an asynchronous prepare, so playback can go on only once the prepared
 * callback reaches onEnginePrepared.
 */
package com.baijiayun.videoplayer.player.ijk;

import android.view.SurfaceView;

import com.baijiayun.videoplayer.player.BasePlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * PlayerType.IJKPlayer: the player over ijkplayer's IjkMediaPlayer. An HTTP error from FFmpeg's
 * reader becomes error event -88019 with the HTTP code, any other error -88011 with ijk's code.
 */
public class IjkPlayer extends BasePlayer {
    private final IjkMediaPlayer mediaPlayer;

    public IjkPlayer() {
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> onEnginePrepared());
        mediaPlayer.setOnCompletionListener(mp -> onEngineCompletion());
        mediaPlayer.setOnSeekCompleteListener(mp -> onEngineSeekComplete());
        // The percentage is written straight into BasePlayer's field, with no event raised.
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferedPercentage = percent);
        // ijk's sample aspect ratio is passed on as reported, where DefaultPlayer always passes 1
        // and 1.
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height, sarNum, sarDen) -> onEngineVideoSize(width, height, sarNum, sarDen));
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            // Only buffering start and end become calls to onEngineBuffering (true for start);
            // every other info code is dropped, and the listener still returns true.
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START || what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                onEngineBuffering(what == IMediaPlayer.MEDIA_INFO_BUFFERING_START);
            }
            return true;
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            // For example, extra AVERROR_HTTP_NOT_FOUND maps to 404 and is reported as -88019 with
            // 404; any other extra maps to 0, and ijk's what is reported with -88011.
            int httpCode = httpCode(extra);
            if (httpCode > 0) {
                onEngineError(-88019, httpCode);
            } else {
                onEngineError(-88011, what);
            }
            // Returning true tells ijk that the error has been handled here.
            return true;
        });
    }

    /**
     * Only the 403 and 404 FFmpeg codes are recognized; everything else returns 0, which means
     * "not an HTTP error".
     */
    private static int httpCode(int ffmpegError) {
        switch (ffmpegError) {
            case IjkMediaPlayer.AVERROR_HTTP_FORBIDDEN:
                return 403;
            case IjkMediaPlayer.AVERROR_HTTP_NOT_FOUND:
                return 404;
            default:
                return 0;
        }
    }

    @Override
    protected void openSource(String path) {
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepareAsync();
    }

    @Override
    protected void engineStart() {
        mediaPlayer.start();
    }

    @Override
    protected void enginePause() {
        mediaPlayer.pause();
    }

    @Override
    protected void engineStop() {
        mediaPlayer.stop();
    }

    @Override
    protected void engineReset() {
        mediaPlayer.reset();
    }

    @Override
    protected void engineRelease() {
        mediaPlayer.release();
    }

    @Override
    protected void engineSeek(int msec) {
        mediaPlayer.seekTo(msec);
    }

    @Override
    protected void engineSpeed(float speed) {
        mediaPlayer.setSpeed(speed);
    }

    @Override
    protected void engineLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    @Override
    protected int enginePosition() {
        // ijk gives the position as a long in milliseconds; it is narrowed to int and, unlike
        // DefaultPlayer, not clamped at zero.
        return (int) mediaPlayer.getCurrentPosition();
    }

    @Override
    protected int engineDuration() {
        return (int) mediaPlayer.getDuration();
    }

    @Override
    public Object getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void setRenderView(SurfaceView view) {
        // A null view passes a null holder, which detaches the current display.
        mediaPlayer.setDisplay(view == null ? null : view.getHolder());
    }
}
