/*
 * Wraps a lower-level failure, reusing its message and keeping it as the cause.
 */
package com.baijiahulian.common.networkv2;

public class HttpException extends Exception {
    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
