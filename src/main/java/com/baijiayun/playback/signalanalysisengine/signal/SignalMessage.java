package com.baijiayun.playback.signalanalysisengine.signal;

import com.google.gson.JsonObject;

/** One recorded signal: its JSON, its time on the recording's timeline, and its message type. */
public class SignalMessage {
    private final JsonObject data;
    private final int time;
    private final String type;

    /**
     * The JSON object is kept as given, not copied. A change made through getData is seen by every
     * holder.
     */
    public SignalMessage(JsonObject data, int time, String type) {
        this.data = data;
        this.time = time;
        this.type = type;
    }

    public JsonObject getData() {
        return data;
    }

    public int getTime() {
        return time;
    }

    public String getType() {
        return type;
    }
}
