package com.baijiayun.bjyrtcengine.iPlayer;

import android.media.MediaPlayer;

import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import java.io.IOException;

/**
 * Pulls a live stream from a CDN with Android's MediaPlayer: it starts once prepared, and the
 * observer hears of that and of errors.
 */
public class bjyMediaPlayer {
    private static final String TAG = "bjyrtc-bjyMediaPlayer";
    private final MediaPlayer mPlayer = new MediaPlayer();
    private bjyMediaPlayerObserver mObserver;

    public void setObserver(bjyMediaPlayerObserver observer) {
        mObserver = observer;
        // A player opened before setObserver neither starts once prepared nor reports errors.
        mPlayer.setOnPreparedListener(player -> {
            player.start();
            observer.onPrepared();
        });
        mPlayer.setOnErrorListener((player, what, extra) -> {
            observer.onError(what, extra);
            // True marks the error handled, so MediaPlayer does not also call its completion
            // listener.
            return true;
        });
    }

    /**
     * Without a view only the sound plays; muted, only the picture.
     */
    public void open(String url, IRenderView view, boolean muted) {
        try {
            // MediaPlayer takes a data source only once; a second open throws
            // IllegalStateException, which is reported below.
            mPlayer.setDataSource(url);
            if (view != null) {
                mPlayer.setDisplay(view.getHolder());
            }
            if (muted) {
                mPlayer.setVolume(0, 0);
            }
            // Open returns at once; the prepared listener starts playback later.
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "cannot open " + url + ": " + e);
            if (mObserver != null) {
                // A failed open reaches the observer like a playback error.
                mObserver.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    public void release() {
        // The MediaPlayer cannot be used after this.
        mPlayer.release();
    }
}
