/*
 * Thin wrappers over Android's error and debug log levels. The one-argument overloads log under
 * the fixed default tag.
 */
package com.baijiayun.livecore.utils;

import android.util.Log;

public class LPLogger {
    private static final String TAG = "LPLogger";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
