package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;

/**
 * Runs after a session description was set successfully and flushes queued remote candidates once
 * the remote side is known.
 */
class RemoteDescriptionSetHandler implements Runnable {
    final Peer peer;

    RemoteDescriptionSetHandler(Peer peer) {
        this.peer = peer;
    }

    @Override
    public void run() {
        if (this.peer.isClose()) {
            return;
        }
        PeerConnection peerConnection = this.peer.mPeerConnection;
        // A present remote description, or a missing connection, is taken as the remote-set case.
        if (peerConnection == null || peerConnection.getRemoteDescription() != null) {
            LogUtil.v("bjyrtc-BJYRtcSubscriber", "receiver remote onSetSuccess ");
            this.peer.remoteDescriptionSet = true;
            // If the connection is null this loop throws unless the queue is empty.
            for (IceCandidate iceCandidate : this.peer.queuedRemoteCandidates) {
                this.peer.mPeerConnection.addIceCandidate(iceCandidate);
            }
            // Cleared after replay so each candidate is added only once.
            this.peer.queuedRemoteCandidates.clear();
            return;
        }
        LogUtil.v("bjyrtc-BJYRtcSubscriber", "receiver local onSetSuccess ");
    }
}
