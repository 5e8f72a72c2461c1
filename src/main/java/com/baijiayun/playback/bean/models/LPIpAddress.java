package com.baijiayun.playback.bean.models;

/** A server's address as the animated PPT page is told it: the live SDK's, with its URL. */
public class LPIpAddress extends com.baijiayun.livecore.models.LPIpAddress {
    public String url;

    /**
     * Gson uses this no-arg constructor and fills the fields afterwards. Until then the live SDK's
     * constructor gets null and 0.
     */
    public LPIpAddress() {
        super(null, 0);
    }
}
