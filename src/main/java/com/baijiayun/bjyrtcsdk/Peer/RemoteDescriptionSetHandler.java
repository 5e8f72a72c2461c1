package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;

/**
 * Runs after a session description was set successfully and flushes queued remote candidates once
 * the remote side is known.
 */
class RemoteDescriptionSetHandler implements Runnable {
    final Subscriber.SubscriberSdpHandler sdpCallbacks;

    RemoteDescriptionSetHandler(Subscriber.SubscriberSdpHandler subscriberSdpHandler) {
        this.sdpCallbacks = subscriberSdpHandler;
    }

    @Override
    public void run() {
        if (this.sdpCallbacks.subscriber.isClose()) {
            return;
        }
        PeerConnection peerConnection = this.sdpCallbacks.subscriber.mPeerConnection;
        // A present remote description, or a missing connection, is taken as the remote-set case.
        if (peerConnection == null || peerConnection.getRemoteDescription() != null) {
            LogUtil.v("bjyrtc-BJYRtcSubscriber", "receiver remote onSetSuccess ");
            this.sdpCallbacks.subscriber.remoteDescriptionSet = true;
            // If the connection is null this loop throws unless the queue is empty.
            for (IceCandidate iceCandidate : this.sdpCallbacks.subscriber.queuedRemoteCandidates) {
                this.sdpCallbacks.subscriber.mPeerConnection.addIceCandidate(iceCandidate);
            }
            // Cleared after replay so each candidate is added only once.
            this.sdpCallbacks.subscriber.queuedRemoteCandidates.clear();
            return;
        }
        LogUtil.v("bjyrtc-BJYRtcSubscriber", "receiver local onSetSuccess ");
    }
}
