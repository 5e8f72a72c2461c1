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
        // A peer closed, or whose connection is gone, has nothing to apply candidates to.
        if (this.peer.isClose() || this.peer.mPeerConnection == null) {
            return;
        }
        PeerConnection peerConnection = this.peer.mPeerConnection;
        // A present remote description is the remote-set case.
        if (peerConnection.getRemoteDescription() != null) {
            LogUtil.v("bjyrtc-BJYRtcSubscriber", "receiver remote onSetSuccess ");
            this.peer.remoteDescriptionSet = true;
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
