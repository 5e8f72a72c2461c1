package com.baijiayun.bjyrtcengine.Tools;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;

/**
 * Lag of the published stream: too few frames sent while video is sent, or too much upload loss,
 * is an upload freeze; too much download loss a download freeze.
 */
public class StreamQualityLocalCalculator extends StreamQualityCalculatorBase {

    @Override
    public void addLocalStats(BJYRtcEventObserver.LocalStreamStats stats, BJYRtcCommon.BJYEngineType engineType, boolean isScreenShare) {
        if (!mCheck) {
            return;
        }
        // Width 0 means no video is sent, so frames are not judged. The | instead of || lets both
        // counters advance on every report; a short-circuit would leave loss uncounted whenever
        // frames lag.
        boolean upload = lowFrames(stats.fpsSent, isScreenShare || stats.width == 0) | highLoss(LOSS, stats.uploadLossRate);
        boolean download = highLoss(DOWNLOAD_LOSS, stats.downloadLossRate);
        // Each lag is logged once for every registered event.
        for (StreamQualityEvent event : mEvents) {
            if (upload) {
                LogUtil.w(TAG, engineType + ": upload freeze");
                event.onUploadFreeze();
            }
            if (download) {
                LogUtil.w(TAG, engineType + ": download freeze");
                event.onDownLoadFreeze();
            }
        }
    }
}
