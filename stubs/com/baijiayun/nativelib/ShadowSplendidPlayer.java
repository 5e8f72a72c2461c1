package com.baijiayun.nativelib;

import com.baijiayun.player.SplendidPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native player library that receives SplendidPlayer's events through
 * TeaSysPlayerNotify: a Robolectric shadow that keeps every event it is sent, in order.
 */
@Implements(SplendidPlayer.class)
public class ShadowSplendidPlayer {

    /** Each event as {handle, eventID, param1, param2}. */
    public static final List<long[]> events = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void TeaSysPlayerNotify(long userObj, int eventID, int param1, int param2) {
        events.add(new long[]{userObj, eventID, param1, param2});
    }
}
