package com.baijiayun.bjyrtcsdk.Common;

/**
 * States shared by the sessions and the peers.
 */
public class Configs {

    public enum SFUSessionState {
        INIT,
        DISPOSED
    }

    public enum ConnectState {
        DISCONNECTED,
        CONNECTED
    }
}
