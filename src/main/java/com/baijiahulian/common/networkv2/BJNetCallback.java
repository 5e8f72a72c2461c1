package com.baijiahulian.common.networkv2;

/**
 * Result of an asynchronous call, called on the network thread.
 */
public abstract class BJNetCallback {
    /**
     * Also called when the call is cancelled; the IOException is the cause.
     */
    public abstract void onFailure(HttpException e);

    /**
     * Called for every HTTP status, including errors.
     */
    public abstract void onResponse(BJResponse response);
}
