/*
 * A host and port pair; Gson reads the host from the JSON key "ip", and toString leaves out a port
 * that is not positive.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/** A media server's address. */
public class LPIpAddress {
    @SerializedName("ip")
    public String ipAddr;
    public int port;

    public LPIpAddress(String ipAddr, int port) {
        this.ipAddr = ipAddr;
        this.port = port;
    }

    @Override
    public String toString() {
        return port > 0 ? ipAddr + ":" + port : ipAddr;
    }
}
