package com.baijiayun.bjyrtcengine.Defines;

/**
 * An error of the engine for its observer. DYNAMIC_ERROR is filled in from the SDK's error each
 * time one is reported.
 */
public enum BJYRtcErrors {
    /**
     * A single shared constant. Each report overwrites its fields, so an observer that keeps it
     * sees only the newest error.
     */
    DYNAMIC_ERROR;

    private int errCode;
    private String errDescription;
    private int serverErrCode;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrDescription() {
        return errDescription;
    }

    public void setErrDescription(String errDescription) {
        this.errDescription = errDescription;
    }

    /** The signalling server's code for the error, or -1 when it was raised locally. */
    public void setServerErrCode(int serverErrCode) {
        this.serverErrCode = serverErrCode;
    }
}
