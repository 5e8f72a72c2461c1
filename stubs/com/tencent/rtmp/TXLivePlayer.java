package com.tencent.rtmp;

import android.content.Context;

/** Stand-in for LiteAV's native live stream player: it keeps its settings; nothing plays. */
public class TXLivePlayer {
    private TXLivePlayConfig mConfig;

    public TXLivePlayer(Context context) {
    }

    public void setConfig(TXLivePlayConfig config) {
        mConfig = config;
    }
}
