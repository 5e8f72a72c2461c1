package com.baijiayun.videoplayer.log;

import android.util.Log;

/**
 * Logcat log of the player, written only while LOG_OPEN (the SDK's develop mode).
 */
public class BJLog {
    private static final String TAG = "BJYVideoPlayer";
    /**
     * This is checked at every call, so switching it affects the next line logged.
     */
    public static boolean LOG_OPEN = false;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (LOG_OPEN) Log.d(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (LOG_OPEN) Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (LOG_OPEN) Log.w(tag, msg);
    }
}
