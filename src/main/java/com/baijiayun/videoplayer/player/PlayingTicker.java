package com.baijiayun.videoplayer.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baijiayun.videoplayer.event.OnCounterListener;

/**
 * Ticks the counter listener every interval ms on the main thread while the player plays: it
 * starts on the started status and stops on any other status and on errors.
 */
public class PlayingTicker {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval;
    private OnCounterListener counterListener;
    private boolean running;
    /**
     * Each run schedules the next one, so ticking continues until stop removes it, even while no
     * listener is set.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (counterListener != null) {
                counterListener.onCounterUpdated();
            }
            // The interval is read on every tick, so setInterval takes effect from the next tick.
            handler.postDelayed(this, interval);
        }
    };

    public PlayingTicker(int interval) {
        this.interval = interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setOnCounterListener(OnCounterListener listener) {
        counterListener = listener;
        // Clearing the listener stops ticking. Setting one does not start it; the next started
        // status does.
        if (listener == null) {
            stop();
        }
    }

    /**
     * Takes player events (-99031 status, -99014 seek complete) and error events (-88xxx).
     */
    public void onEvent(int eventCode, Bundle bundle) {
        if (eventCode == -99031 && bundle != null) {
            if (bundle.getSerializable("serializable_data") == PlayerStatus.STATE_STARTED) {
                start();
            } else {
                stop();
            }
        } else if (eventCode == -99014 && running) {
            // a seek shows its new position at once
            handler.removeCallbacks(tick);
            // The pending tick is removed first so two chains of ticks never run at once.
            handler.post(tick);
        } else if (eventCode <= -88000 && eventCode > -89000) {
            stop();
        }
    }

    private void start() {
        // Repeated started statuses must not start a second chain.
        if (!running) {
            running = true;
            handler.postDelayed(tick, interval);
        }
    }

    private void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
