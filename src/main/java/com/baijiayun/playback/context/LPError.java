package com.baijiayun.playback.context;

/**
 * An error of the playback room: a code and a message. It is a Throwable, so loaders hand it to
 * their emitters' onError.
 */
public class LPError extends Exception {
    private final int code;

    public LPError(int code, String message) {
        super(message);
        this.code = code;
    }

    public LPError(int code, Exception cause) {
        // A null cause gives a null message and a null cause; the code is kept either way.
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
