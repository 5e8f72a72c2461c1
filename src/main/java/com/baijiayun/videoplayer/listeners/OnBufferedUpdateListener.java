/*
 * Receives the buffered share as a whole-number percentage.
 */
package com.baijiayun.videoplayer.listeners;

public interface OnBufferedUpdateListener {
    void onBufferedPercentageChange(int bufferedPercentage);
}
