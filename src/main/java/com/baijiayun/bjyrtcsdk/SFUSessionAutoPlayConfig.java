package com.baijiayun.bjyrtcsdk;

/**
 * How one remote user's stream is played: the view it is rendered into when it arrives, and the
 * state of moving it to another media server.
 */
public class SFUSessionAutoPlayConfig {
    private final String mUserId;
    private VideoPlayer mVideoPlayer;
    /**
     * Streams play automatically unless setAutoPlay(false) is called.
     */
    private boolean mAutoPlay = true;
    private boolean mResubscribe;
    private boolean mConnectionFailed;
    private String mLocalSubscriberID;
    /** How often the stream may still be moved to another server; -1 until it is set. */
    private int mAutoSwitchCount = -1;

    public SFUSessionAutoPlayConfig(VideoPlayer player, String userId) {
        mVideoPlayer = player;
        mUserId = userId;
    }

    public SFUSessionAutoPlayConfig(String userId) {
        // Without a player the stream has no view until setVideoPlayer is called.
        this(null, userId);
    }

    public VideoPlayer getVideoPlayer() {
        return mVideoPlayer;
    }

    public void setVideoPlayer(VideoPlayer player) {
        mVideoPlayer = player;
    }

    public boolean needAutoPlay() {
        return mAutoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public boolean needResubscribe() {
        return mResubscribe;
    }

    public void setResubscribe(boolean resubscribe) {
        mResubscribe = resubscribe;
    }

    public boolean isConnectionFailed() {
        return mConnectionFailed;
    }

    public void setConnectionFailed(boolean connectionFailed) {
        mConnectionFailed = connectionFailed;
    }

    public String getLocalSubscriberID() {
        return mLocalSubscriberID;
    }

    public void setLocalSubscriberID(String id) {
        mLocalSubscriberID = id;
    }

    public int getAutoSwitchCount() {
        return mAutoSwitchCount;
    }

    public void setAutoSwitchCount(int count) {
        mAutoSwitchCount = count;
    }

    /**
     * No floor: from the unset -1 this gives -2, and 0 gives -1.
     */
    public void decreaseAutoSwitchCount() {
        mAutoSwitchCount--;
    }
}
