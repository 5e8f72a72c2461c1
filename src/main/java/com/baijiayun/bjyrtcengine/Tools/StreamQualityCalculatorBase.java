package com.baijiayun.bjyrtcengine.Tools;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finds lag in a stream from its statistics: it lags when its frame rate stays below the frame
 * threshold for frameDomain reports in a row, or its loss (percent) stays at or above the loss
 * threshold for lossDomain reports in a row. Each lag is told once and the count starts again.
 * Checking is off until toggleCheck(true); reset turns it off.
 */
public abstract class StreamQualityCalculatorBase {

    public interface StreamQualityEvent {
        void onUploadFreeze();

        void onDownLoadFreeze();

        void onRemoteFrameFreeze(String uid);
    }

    protected static final int FRAMES = 0;
    protected static final int LOSS = 1;
    protected static final int DOWNLOAD_LOSS = 2;
    protected static final String TAG = "bjyrtc-StreamQuality";

    /**
     * Events may be added while stats are being delivered.
     */
    protected final List<StreamQualityEvent> mEvents = new CopyOnWriteArrayList<>();
    protected boolean mCheck;
    private int mFrame;
    private int mLoss;
    private int mFrameDomain;
    private int mLossDomain;
    /** Reports in a row past a threshold, by FRAMES, LOSS and DOWNLOAD_LOSS. */
    private final int[] mCounts = new int[3];

    /**
     * Until this is called, all four are 0: every loss report is then at or above the threshold,
     * and any domain of 0 reports a lag at once.
     */
    public void setConfigurations(int frame, int loss, int frameDomain, int lossDomain) {
        mFrame = frame;
        mLoss = loss;
        mFrameDomain = frameDomain;
        mLossDomain = lossDomain;
    }

    public void addStreamQualityEvent(StreamQualityEvent event) {
        mEvents.add(event);
    }

    /**
     * Counts restart on either toggle, so reports from before checking resumed never add to a lag.
     */
    public void toggleCheck(boolean check) {
        mCheck = check;
        Arrays.fill(mCounts, 0);
    }

    public void reset() {
        toggleCheck(false);
    }

    /** Taken by the calculator of the local stream. */
    public void addLocalStats(BJYRtcEventObserver.LocalStreamStats stats, BJYRtcCommon.BJYEngineType engineType, boolean isScreenShare) {
    }

    /** Taken by the calculator of a remote stream. */
    public void addRemoteStats(BJYRtcEventObserver.RemoteStreamStats stats, boolean isVideoMuted, boolean isAudioMuted,
                               BJYRtcCommon.BJYEngineType engineType, boolean isScreenShare) {
    }

    /** No frames are expected while skipped; a screen share may send few without lagging. */
    protected boolean lowFrames(int fps, boolean skip) {
        // A skipped report counts as fine and breaks a run of low frames.
        return count(FRAMES, !skip && fps < mFrame, mFrameDomain);
    }

    protected boolean highLoss(int which, double lossPercent) {
        return count(which, lossPercent >= mLoss, mLossDomain);
    }

    private boolean count(int which, boolean past, int domain) {
        // One report within the threshold breaks the run. Example: frameDomain 3 and three low
        // reports in a row give true on the third; the count returns to 0, so a fourth low report
        // starts again at 1.
        mCounts[which] = past ? mCounts[which] + 1 : 0;
        // A domain of 0 or less makes every report a lag, past the threshold or not.
        if (mCounts[which] < domain) {
            return false;
        }
        mCounts[which] = 0;
        return true;
    }
}
