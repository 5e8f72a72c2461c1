/*
 * Routes locally gathered ICE candidates by the publisher's connect state. While disconnected,
 * candidates are queued for later; while connected, they are sent straight away and the kinds seen
 * are recorded.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Common.Configs;

import org.webrtc.IceCandidate;

class LocalIceCandidateTask implements Runnable {
  final Publisher.PublisherPeerObserver observer;
  final IceCandidate candidate;

  LocalIceCandidateTask(Publisher.PublisherPeerObserver observer, IceCandidate candidate) {
    this.observer = observer;
    this.candidate = candidate;
  }

  @Override
  public void run() {
    if (observer.publisher.isClose()) {
      return;
    }
    // In any state other than DISCONNECTED or CONNECTED, the candidate is neither queued nor sent.
    if (observer.publisher.status == Configs.ConnectState.DISCONNECTED) {
      observer.publisher.queuedLocalCandidates.add(candidate);
    }
    if (observer.publisher.status == Configs.ConnectState.CONNECTED) {
      observer.publisher.sendLocalCandidate(candidate);
      // Each flag is set by a substring match on the candidate line, so a "typ relay" candidate
      // sets only hasRelayCandidate. Flags are only ever set to true here.
      if (candidate.sdp.contains("typ host")) {
        observer.publisher.candidateTypes.hasHostCandidate = true;
      }

      if (candidate.sdp.contains("typ srflx")) {
        observer.publisher.candidateTypes.hasSrflxCandidate = true;
      }

      if (candidate.sdp.contains("typ relay")) {
        observer.publisher.candidateTypes.hasRelayCandidate = true;
      }
    }
  }
}
