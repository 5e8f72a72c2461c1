package com.ixtavan.baijiashilian.liveplayer.tools;

import com.baijiayun.bjyrtcsdk.Util.LogUtil;

/**
 * The live player's log: each line goes to the RTC log (logcat, and its file when that is on),
 * headed by the class it is about.
 */
public class FileLog {

    public static void d(Class<?> cls, String tag, String msg) {
        // The class's simple name heads the message, and the tag is passed on unchanged.
        LogUtil.d(tag, cls.getSimpleName() + ": " + msg);
    }

    public static void e(Class<?> cls, String tag, String msg) {
        LogUtil.e(tag, cls.getSimpleName() + ": " + msg);
    }
}
