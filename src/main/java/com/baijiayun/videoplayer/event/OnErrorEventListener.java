package com.baijiayun.videoplayer.event;

import android.os.Bundle;

/**
 * Player errors: -88019 HTTP error (int_arg1 the HTTP code), -88011 source error (int_arg1 the
 * player's own code).
 */
public interface OnErrorEventListener {
    /**
     * From BasePlayer, the bundle also holds the status before the error (serializable_data) and
     * the position in ms (int_arg2).
     */
    void onErrorEvent(int errorCode, Bundle bundle);
}
