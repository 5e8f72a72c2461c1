package com.baijiayun.bjyrtcsdk.Peer;

import org.json.JSONObject;

/**
 * Hands a remote ICE candidate to its peer on the player's executor.
 */
class RemoteCandidateTask implements Runnable {
    final Peer peer;
    final JSONObject candidate;

    RemoteCandidateTask(Peer peer, JSONObject candidate) {
        this.peer = peer;
        this.candidate = candidate;
    }

    @Override
    public void run() {
        // Queued, so the candidate reaches the peer in order with the peer's other tasks on the
        // executor.
        peer.addRemoteICECandidate(candidate);
    }
}
