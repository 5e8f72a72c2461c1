package com.baijiayun.player;

import android.content.Context;

/**
 * The native engine's binary files, made ready at SDK start-up.
 */
public class BJYBinaryFile {

    /**
     * A native method: its library must be loaded before the call, or it throws
     * UnsatisfiedLinkError.
     */
    public static native void dec2SBF(Context context, String dir);
}
