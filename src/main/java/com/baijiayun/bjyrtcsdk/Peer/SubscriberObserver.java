package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Common.BJYRtcStats;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Stream.RemoteStream;

import org.json.JSONObject;

/**
 * Events of a Subscriber: its offer and local candidates to signal, the remote stream, its stats,
 * errors, the close of its connection and a frozen remote video.
 */
public interface SubscriberObserver {
    void offer(JSONObject sdp);

    void iceCandidate(JSONObject data);

    void onRemoteStreamReady(String uid, RemoteStream stream);

    void onStreamAvailable(String uid, RemoteStream stream);

    void onRemoteStreamStats(BJYRtcStats.PeerStats stats);

    void errors(Errors errors, String uid);

    void close(String uid);

    void onSetSwitchCount(int count, String uid);

    void onVideoFreeze(String uid, String server);
}
