/*
 * Handles one ICE candidate gathered locally for a subscriber, based on its connection status.
 * While the status is DISCONNECTED the candidate is added to queuedLocalCandidates. While it is
 * CONNECTED the candidate is sent at once, and its type is recorded in candidateTypes and logged.
 * In any other status the candidate is neither queued nor sent.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Common.Configs;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import org.webrtc.IceCandidate;

class IceCandidateHandler implements Runnable {
    final Subscriber.SubscriberPeerObserver subscriberCallbacks;
    final IceCandidate candidate;

    IceCandidateHandler(Subscriber.SubscriberPeerObserver subscriberPeerObserver, IceCandidate iceCandidate) {
        this.subscriberCallbacks = subscriberPeerObserver;
        this.candidate = iceCandidate;
    }

    @Override
    public void run() {
        Subscriber subscriber = this.subscriberCallbacks.subscriber;
        if (subscriber.status == Configs.ConnectState.DISCONNECTED) {
            subscriber.queuedLocalCandidates.add(this.candidate);
        }
        if (this.subscriberCallbacks.subscriber.status == Configs.ConnectState.CONNECTED) {
            this.subscriberCallbacks.subscriber.sendLocalIceCandidate(this.candidate);
            // This is a substring match on the SDP line: a candidate containing 'typ srflx' sets
            // only hasSrflxCandidate, and flags set by earlier candidates stay set.
            if (this.candidate.sdp.contains("typ host")) {
                this.subscriberCallbacks.subscriber.candidateTypes.hasHostCandidate = true;
            }
            if (this.candidate.sdp.contains("typ srflx")) {
                this.subscriberCallbacks.subscriber.candidateTypes.hasSrflxCandidate = true;
            }
            if (this.candidate.sdp.contains("typ relay")) {
                this.subscriberCallbacks.subscriber.candidateTypes.hasRelayCandidate = true;
            }
            LogUtil.i("receiver candidate", this.subscriberCallbacks.subscriber.candidateTypes.toString());
        }
    }
}
