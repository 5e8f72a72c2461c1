/*
 * Called once a seek has finished; no details are passed.
 */
package com.baijiayun.videoplayer.listeners;

public interface OnSeekCompleteListener {
    void onSeekComplete();
}
