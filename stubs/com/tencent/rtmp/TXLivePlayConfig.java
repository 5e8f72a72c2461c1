package com.tencent.rtmp;

/** Stand-in for the settings of LiteAV's live stream player (see TXLivePlayer). */
public class TXLivePlayConfig {
    private boolean mAutoAdjustCacheTime;

    public void setAutoAdjustCacheTime(boolean autoAdjust) {
        mAutoAdjustCacheTime = autoAdjust;
    }
}
