package com.baijiayun.bjyrtcengine.Tools;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;

/**
 * Lag of one remote user's stream: too few frames while its video is not muted, or too much loss
 * while it sends anything.
 */
public class StreamQualityRemoteCalculator extends StreamQualityCalculatorBase {
    private final String mUid;

    public StreamQualityRemoteCalculator(String uid) {
        mUid = uid;
    }

    @Override
    public void addRemoteStats(BJYRtcEventObserver.RemoteStreamStats stats, boolean isVideoMuted, boolean isAudioMuted,
                               BJYRtcCommon.BJYEngineType engineType, boolean isScreenShare) {
        // Nothing is counted while both are muted, so counts from before the mute carry on after
        // it.
        if (!mCheck || isVideoMuted && isAudioMuted) {
            return;
        }
        // The | instead of || lets both counters advance on every report.
        if (lowFrames(stats.fps, isVideoMuted || isScreenShare) | highLoss(LOSS, stats.receivedVideoLostRate)) {
            LogUtil.w(TAG, engineType + ": stream of " + mUid + " freezes");
            // One lag is logged once but told to every event.
            for (StreamQualityEvent event : mEvents) {
                event.onRemoteFrameFreeze(mUid);
            }
        }
    }
}
