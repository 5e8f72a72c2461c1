/*
 * Two callbacks bracketing a buffering stall: start, then end.
 */
package com.baijiayun.videoplayer.listeners;

public interface OnBufferingListener {
    void onBufferingStart();

    void onBufferingEnd();
}
