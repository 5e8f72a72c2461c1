/*
 * An error's code and message, both fixed at construction and read back by the getters; toString
 * prints both on one line.
 */
package com.baijiayun.videoplayer.player.error;

public class PlayerError {
    private final int code;
    private final String message;

    public PlayerError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PlayerError{code=" + code + ", message=" + message + "}";
    }
}
