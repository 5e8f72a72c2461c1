package com.baijiayun.groupclassui.window.ppt.h5ppt;

/**
 * What an H5 courseware page tells its window: its load's end or failure, and each message it
 * sends to the other clients' pages.
 */
public interface H5PPTEventCallback {
    void onPageLoadFinish();

    void onPageLoadError(int errorCode, String description);

    void send(String message);
}
