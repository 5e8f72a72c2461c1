/*
 * Receives periodic stats for the publisher, tracks runs of reports with zero sent video frame
 * rate, and hands each matching report to the publisher's observer.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import android.util.Log;

import com.baijiayun.bjyrtcsdk.Common.BJYRtcStats;

import java.util.Objects;

class PublisherStatsObserver implements BJYRtcStats.PeerStatsObserver {
  final Publisher publisher;

  PublisherStatsObserver(Publisher publisher) {
    this.publisher = publisher;
  }

  @Override
  public void onStats(BJYRtcStats.PeerStats stats) {
    // The cast assumes the reporter always delivers PublisherStats to this observer.
    BJYRtcStats.PublisherStats publisherStats = (BJYRtcStats.PublisherStats) stats;
    Log.d("PublisherStats", publisherStats.toString());
    // Reports for a stream other than the current local stream are dropped.
    if (!Objects.equals(publisher.getLocalStream().getId(), publisherStats.id))
      return;
    if (publisher.mObserver == null || publisher.isClose())
      return;

    // The counter counts consecutive zero-fps reports and wraps to 0 on the fifteenth. For
    // example, fourteen zeros leave 14, and one more resets it to 0. Any non-zero fps also resets
    // it.
    if (publisherStats.videoFpsSent == 0) {
      publisher.mFpsSendFreezeCount++;
      if (publisher.mFpsSendFreezeCount >= 15) {
        publisher.mFpsSendFreezeCount = 0;
      }
    } else {
      publisher.mFpsSendFreezeCount = 0;
    }

    publisher.mObserver.onStreamStats(stats);
  }
}
