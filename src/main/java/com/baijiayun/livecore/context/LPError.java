package com.baijiayun.livecore.context;

/**
 * An error of the live room: a code and a message.
 */
public class LPError {
    private final int code;
    private final String message;

    /**
     * The message is what the launch error toast shows.
     */
    public LPError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
