package com.baijiayun.bjyrtcsdk.Exceptions;

/**
 * The signalling connection could not be made or broke.
 */
public class SessionConnectException extends Exception {

    /**
     * Keeps the underlying failure as the cause, so its stack trace stays with this exception.
     */
    public SessionConnectException(Throwable cause) {
        super(cause);
    }

    public SessionConnectException(String message) {
        super(message);
    }
}
