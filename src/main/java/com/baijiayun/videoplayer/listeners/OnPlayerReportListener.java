/*
 * Receives each player report as one plain string.
 */
package com.baijiayun.videoplayer.listeners;

public interface OnPlayerReportListener {
    void onReport(String report);
}
