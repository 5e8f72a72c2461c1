/*
 * Gathers per-stream statistics from the engine's callbacks into two concurrent maps. On a timer
 * it hands copies of both to the listener on the main thread, until stop disposes the timer.
 */
package com.baijiayun.livecore.wrapper.impl;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.livecore.listener.OnWebrtcStreamStatsListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/** Keeps the latest statistics of each stream and hands them to the room's listener every interval seconds. */
class LPStreamStatsCollector {
    private final Map<Object, BJYRtcEventObserver.LocalStreamStats> local = new ConcurrentHashMap<>();
    private final Map<String, BJYRtcEventObserver.RemoteStreamStats> remote = new ConcurrentHashMap<>();
    private final Disposable timer;

    LPStreamStatsCollector(int interval, OnWebrtcStreamStatsListener listener) {
        // An interval below 1, such as 0, becomes 1 second.
        long period = Math.max(1, interval);
        timer = Observable.interval(period, period, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> listener.onStreamStats(new ArrayList<>(local.values()), new ArrayList<>(remote.values())));
    }

    void putLocalStreamState(BJYRtcEventObserver.LocalStreamStats stats) {
        // Keyed by session type, so each new report replaces the last one of that type.
        local.put(String.valueOf(stats.sessionType), stats);
    }

    void putRemoteStreamState(BJYRtcEventObserver.RemoteStreamStats stats) {
        // The key joins user id and session type, so uid 7 with session type 1 gives 7/1 and keeps
        // one entry per user stream.
        remote.put(stats.uid + "/" + stats.sessType, stats);
    }

    void stop() {
        timer.dispose();
    }
}
