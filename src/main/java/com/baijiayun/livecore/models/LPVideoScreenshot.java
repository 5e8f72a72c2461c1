/*
 * A mutable holder that pairs a user id with a path, set and read through plain accessors.
 */
package com.baijiayun.livecore.models;

public class LPVideoScreenshot {
    private String userId;
    private String path;

    public void setUserId(String userId) { this.userId = userId; }

    public void setPath(String path) { this.path = path; }

    public String getUserId() { return userId; }

    public String getPath() { return path; }
}
