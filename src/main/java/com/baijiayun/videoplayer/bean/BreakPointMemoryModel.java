package com.baijiayun.videoplayer.bean;

/**
 * A remembered play position (s) of one video; models are equal by video id, so a store finds a
 * video's entry with indexOf.
 */
public class BreakPointMemoryModel {
    public long videoId;
    public int pos;
    public int duration;

    public BreakPointMemoryModel(long videoId, int pos, int duration) {
        this.videoId = videoId;
        this.pos = pos;
        this.duration = duration;
    }

    @Override
    public boolean equals(Object o) {
        // pos and duration play no part: two models of one video are equal whatever their
        // positions.
        return o instanceof BreakPointMemoryModel && ((BreakPointMemoryModel) o).videoId == videoId;
    }

    @Override
    public int hashCode() {
        // Only the id is hashed, matching equals.
        return Long.hashCode(videoId);
    }
}
