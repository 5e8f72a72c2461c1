package com.baijiayun.nativelib;

import com.baijiayun.player.BJYInternalMediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native player engine behind BJYInternalMediaPlayer: a Robolectric shadow that
 * gives each player a handle and keeps every call it is sent (surface, open, DLNA), in order.
 */
@Implements(BJYInternalMediaPlayer.class)
public class ShadowBJYInternalMediaPlayer {

    /** Each call as "name args @thread". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    private static final AtomicLong handles = new AtomicLong();

    private static void record(String call) {
        calls.add(call + " @" + Thread.currentThread().getName());
    }

    @Implementation
    protected long native_create() {
        return handles.incrementAndGet();
    }

    @Implementation
    protected void open(String item) {
        record("open " + item);
    }

    @Implementation
    protected void OnSurfaceViewReady() {
        record("OnSurfaceViewReady");
    }

    @Implementation
    protected static void SurfaceCreated(long handle) {
        record("SurfaceCreated " + handle);
    }

    @Implementation
    protected static void SurfaceDestoryed(long handle) {
        record("SurfaceDestoryed " + handle);
    }

    @Implementation
    protected static void dlnaStart(long handle, String path, String videoUrl, String vid, BJYInternalMediaPlayer player) {
        record("dlnaStart " + handle + " " + path + " " + videoUrl + " " + vid);
    }
}
