package com.baijiayun.videoplayer.event;

import android.os.Bundle;

/**
 * Player events: -99018 prepared, -99017 video size (int_arg1..4), -99016 complete, -99014 seek
 * complete, -99013 seek start (int_data, ms), -99011/-99010 buffering end/start, -99031 status
 * (serializable_data).
 */
public interface OnPlayerEventListener {
    /**
     * bundle is null for events that carry no data.
     */
    void onPlayerEvent(int eventCode, Bundle bundle);
}
