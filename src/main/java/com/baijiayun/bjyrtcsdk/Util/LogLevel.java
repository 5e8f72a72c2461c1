package com.baijiayun.bjyrtcsdk.Util;

/**
 * The levels of LogUtil, with the values of android.util.Log.
 */
public enum LogLevel {
    /**
     * These numbers equal android.util.Log's priorities, so val can go straight to Log.println.
     */
    VERBOSE(2), DEBUG(3), INFO(4), WARN(5), ERROR(6);

    public final int val;

    LogLevel(int val) {
        this.val = val;
    }
}
