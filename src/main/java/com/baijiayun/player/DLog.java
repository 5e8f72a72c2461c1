/*
 * Wraps android.util.Log so that every level logs only while one static flag is on. The flag
 * starts off, and setDLog switches it for every caller at once.
 */
package com.baijiayun.player;

import android.util.Log;

/**
 * Logcat output of the player, silent until setDLog(true) turns it on.
 */
public class DLog {

    /**
     * Shared by all five levels; while it is false, each call returns without logging.
     */
    private static boolean sEnabled = false;

    public static void setDLog(boolean enabled) {
        sEnabled = enabled;
    }

    public static void e(String tag, String msg) {
        if (sEnabled) Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (sEnabled) Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (sEnabled) Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (sEnabled) Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (sEnabled) Log.v(tag, msg);
    }
}
