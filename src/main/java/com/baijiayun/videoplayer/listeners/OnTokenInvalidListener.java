package com.baijiayun.videoplayer.listeners;

/**
 * Told when the server refuses the token (codes 5101-5103); the app hands a new one to the callback
 * and the video is loaded again with it.
 */
public interface OnTokenInvalidListener {
    void onTokenInvalid(long videoId, TokenCallback callback);

    interface TokenCallback {
        void onNewToken(String newToken);
    }
}
