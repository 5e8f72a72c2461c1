/*
 * Receives each stats report of a subscriber, updates the subscriber's frozen-video counter and
 * passes the report on to the subscriber's observer.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Common.BJYRtcStats;

/**
 * Forwards subscriber stats to the observer and counts consecutive reports with no video frame
 * put out.
 */
class SubscriberStatsObserver implements BJYRtcStats.PeerStatsObserver {
    final Subscriber subscriber;

    SubscriberStatsObserver(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onStats(BJYRtcStats.PeerStats stats) {
        BJYRtcStats.SubscriberStats subscriberStats = (BJYRtcStats.SubscriberStats) stats;
        // Reports that come after close, or before an observer is set, are dropped without
        // touching the counter.
        if (subscriber.mObserver == null || subscriber.isClose())
            return;

        // Any output frame rate above zero resets the count; for example, reports of 0, 0, 15, 0
        // leave it at 1.
        if (subscriberStats.videoFpsOutput == 0) {
            subscriber.mFpsOutputFreezeCount++;
        } else {
            subscriber.mFpsOutputFreezeCount = 0;
        }

        subscriber.mObserver.onRemoteStreamStats(stats);
    }
}
