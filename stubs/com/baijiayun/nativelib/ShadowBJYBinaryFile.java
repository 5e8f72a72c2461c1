package com.baijiayun.nativelib;

import android.content.Context;

import com.baijiayun.player.BJYBinaryFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine's start-up step BJYBinaryFile.dec2SBF: a Robolectric shadow that
 * counts the calls; there are no engine files to make ready here.
 */
@Implements(BJYBinaryFile.class)
public class ShadowBJYBinaryFile {

    public static volatile int calls;

    @Implementation
    protected static void dec2SBF(Context context, String dir) {
        calls++;
    }
}
