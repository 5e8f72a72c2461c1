package com.baijiayun.bjyrtcengine.Defines;

/**
 * A user of the Tencent room, by its Tencent id: what it sends, and which of its events were
 * already passed on.
 */
public class TencentPeer {
    /**
     * The Tencent numeric id, fixed at construction, while the observer's events use String uids.
     */
    private final int mUid;
    /**
     * Every flag starts false and changes only through its setter, so nothing here resets them for
     * a peer kept across events.
     */
    private boolean mHasFiredPublishResult;
    private boolean mHasFiredFirstVideoFrame;
    private boolean mVideoAttach;
    private boolean mAudioAttach;

    public TencentPeer(int uid) {
        mUid = uid;
    }

    public int getUid() {
        return mUid;
    }

    public boolean hasFiredPublishResult() {
        return mHasFiredPublishResult;
    }

    public void setHasFiredPublishResult(boolean fired) {
        mHasFiredPublishResult = fired;
    }

    public boolean hasFiredFirstVideoFrame() {
        return mHasFiredFirstVideoFrame;
    }

    public void setmHasFiredFirstVideoFrame(boolean fired) {
        mHasFiredFirstVideoFrame = fired;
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
