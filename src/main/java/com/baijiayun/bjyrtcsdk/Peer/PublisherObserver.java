package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Common.BJYRtcStats;
import com.baijiayun.bjyrtcsdk.Common.Errors;

import org.json.JSONObject;

/**
 * Events of a Publisher: its offer and local candidates to signal, its stats, errors, the close
 * of its connection and a frozen local video.
 */
public interface PublisherObserver {
    /**
     * The JSON holds the offer for the signalling server; local candidates follow through
     * iceCandidate.
     */
    void offer(JSONObject sdp);

    void iceCandidate(JSONObject data);

    void onStreamStats(BJYRtcStats.PeerStats stats);

    void errors(Errors errors, String subID);

    void close();

    void onPublishFreeze(String uniqueId, boolean videoLoss);
}
