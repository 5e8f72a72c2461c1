package com.baijiayun.bjyrtcsdk.Common;

/**
 * The errors of the RTC SDK. num is the SDK's own code; remoteNum is the code the signalling
 * server sends for the same error, or -1 when the error is only raised locally.
 */
public enum Errors {
    E401(401, 401, "subscribe failed"),
    E402(402, 402, "no such method"),
    E503(503, 503, "null RPC message"),
    E10001(10001, -1, "local SDP is null"),
    E11002(11002, -1, "camera switch failed"),
    E11003(11003, -1, "camera error"),
    E11009(11009, -1, "no screen capture permission"),
    E11010(11010, -1, "PeerConnectionFactory creation failed"),
    E20004(20004, -1, "publish failed or timed out"),
    E30002(30002, -1, "log folder is empty"),
    E30003(30003, -1, "log folder is missing"),
    E30004(30004, -1, "zipping the logs failed"),
    E50000(50000, -1, "JSON error"),
    E50002(50002, -1, "WebSocket connection failed"),
    E50003(50003, -1, "ICE connection failed"),
    E50004(50004, -1, "PeerConnection failed"),
    E50005(50005, 50005, "already subscribed"),
    E50006(50006, 50006, "stream not published"),
    E50099(50099, -1, "unknown server error");

    public final int num;
    public final int remoteNum;
    public final String message;

    Errors(int num, int remoteNum, String message) {
        this.num = num;
        this.remoteNum = remoteNum;
        this.message = message;
    }

    public int getNum() {
        return num;
    }

    /**
     * Returns null for a server code that no error stands for.
     */
    public static Errors getErrorByRemoteNum(int remoteNum) {
        // The first match in declaration order wins, so if two errors shared a remoteNum, the
        // later one could never be found.
        for (Errors error : values()) {
            // A server code of -1 would otherwise match every local-only error; this check keeps
            // getErrorByRemoteNum(-1) from returning E10001.
            if (error.remoteNum != -1 && error.remoteNum == remoteNum) {
                return error;
            }
        }
        return null;
    }
}
