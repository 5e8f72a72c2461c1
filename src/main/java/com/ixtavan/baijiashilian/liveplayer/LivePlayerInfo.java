package com.ixtavan.baijiashilian.liveplayer;

/** What the player tells about one of the streams it sends up (LPRecorder.getUpStreamInfo). */
public class LivePlayerInfo {
    public int streamId;
    public String streamName;
    public String server;
    /**
     * The size of the stream's frames, as the player reports it.
     */
    public int width;
    public int height;
}
