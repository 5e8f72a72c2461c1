package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Common.BJYRtcStats;
import com.baijiayun.bjyrtcsdk.Common.Enums;

import java.util.ArrayList;

import org.webrtc.StatsReport;

/**
 * Forwards each finished stats batch from a peer's stats collector to the live player as a
 * dynamic peer-stats log entry.
 */
class PeerStatsForwarder implements BJYRtcStats.PeerStatsReporter {
    final Peer peer;

    PeerStatsForwarder(Peer peer) {
        this.peer = peer;
    }

    @Override
    public void onComplete(ArrayList<StatsReport> reports) {
        // The player may be absent, in which case the batch is dropped rather than queued.
        if (this.peer.mLivePlayer != null) {
            this.peer.mLivePlayer.sendPeerStatsLog(Enums.LogReportType.LOG_TYPE_DYNAMIC, reports, this.peer.getStreamParams().getUserNumber());
        }
    }
}
