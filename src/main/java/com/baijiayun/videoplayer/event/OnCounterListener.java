/*
 * One no-argument callback; nothing about the update is passed.
 */
package com.baijiayun.videoplayer.event;

public interface OnCounterListener {
    void onCounterUpdated();
}
