package com.baijiayun.bjyrtcsdk.Stream;

/**
 * What a user's stream carries and where it is served: its user id and number, whether audio
 * and video are attached, and the media server.
 */
public class StreamParams {
    /**
     * The attach flags are volatile, so a change made on one thread is seen by readers on others;
     * the string fields carry no such guarantee.
     */
    private volatile boolean mVideoAttach;
    private volatile boolean mAudioAttach;
    private String mUserId;
    private String mUserNumber;
    private String mMediaServerName;

    public StreamParams(boolean video, boolean audio, Object attributes) {
        // Only the two flags are taken; user id, number and server are added later through their
        // own setters.
        mVideoAttach = video;
        mAudioAttach = audio;
    }

    public void addUserID(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void addUserNumber(String userNumber) {
        mUserNumber = userNumber;
    }

    public String getUserNumber() {
        return mUserNumber;
    }

    public void addMediaServerName(String server) {
        mMediaServerName = server;
    }

    public String getMediaServerName() {
        return mMediaServerName;
    }

    public boolean isVideoAttach() {
        return mVideoAttach;
    }

    public void setVideoAttach(boolean attach) {
        mVideoAttach = attach;
    }

    public boolean isAudioAttach() {
        return mAudioAttach;
    }

    public void setAudioAttach(boolean attach) {
        mAudioAttach = attach;
    }
}
