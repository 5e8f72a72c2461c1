/*
 * Helpers for the playback requests: header encoding passed to the player's Utils, MD5 hex
 * digests, a user-agent string, and turning throwables into LPError.
 */
package com.baijiayun.playback.util;

import android.content.Context;
import android.os.Build;

import com.baijiayun.playback.context.LPError;
import com.baijiayun.videoplayer.util.Utils;

import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PBUtils {

    /** The same as the player's Utils.encodeHeadInfo. */
    public static String encodeHeadInfo(String headInfo) {
        return Utils.encodeHeadInfo(headInfo);
    }

    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Sign 1 makes BigInteger read the digest as positive, and %032x pads with leading
            // zeros so the hex always has 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** The playback requests' user agent: SDK, app package and device. */
    public static String getUAString(Context context) {
        return "BJPlaybackSDK/Android " + context.getPackageName() + " (" + Build.MODEL + "; Android " + Build.VERSION.RELEASE + ")";
    }

    /** An LPError as it is; a network failure as the loaders' timeout error; anything else -1. */
    public static LPError convertException(Throwable throwable) {
        if (throwable instanceof LPError) {
            return (LPError) throwable;
        }
        // A timeout and a failed host lookup both give the same timeout message with code -1.
        if (throwable instanceof SocketTimeoutException || throwable instanceof UnknownHostException) {
            return new LPError(-1, "连接超时,请检查网络连接");
        }
        // The message is null when the throwable carries none.
        return new LPError(-1, throwable.getMessage());
    }
}
