package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Common.BJYRtcStats;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.LivePlayer;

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

    @Override // com.baijiayun.bjyrtcsdk.Common.BJYRtcStats.PeerStatsReporter
    public void onComplete(ArrayList<StatsReport> arrayList) {
        LivePlayer livePlayer = this.peer.mLivePlayer;
        // The player may be absent, in which case the batch is dropped rather than queued.
        if (livePlayer != null) {
            livePlayer.sendPeerStatsLog(Enums.LogReportType.LOG_TYPE_DYNAMIC, arrayList, this.peer.getStreamParams().getUserNumber());
        }
    }
}
