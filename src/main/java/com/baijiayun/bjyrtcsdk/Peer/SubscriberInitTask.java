/*
 * Runs on the player's executor and builds the subscriber's PeerConnection from its ICE servers,
 * then asks it for an offer. The connection's events go to the subscriber's peerHandler, and the
 * offer result goes to its sdpHandler.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

/**
 * Creates the subscriber's connection, configured as the publisher's, and asks it for an offer to
 * receive the media the subscriber wants; the offer comes to OfferSender.
 */
class SubscriberInitTask implements Runnable {
    final Subscriber subscriber;

    SubscriberInitTask(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void run() {
        PeerConnectionFactory factory = subscriber.mLivePlayer.getPeerConnectionFactory();
        // If the subscriber is closed or the factory is not made yet, or has been set to null by
        // the player's dispose, the task logs and ends. No connection is made and no error reaches
        // the observer.
        if (subscriber.isClose() || factory == null) {
            LogUtil.e("bjyrtc-BJYRtcSubscriber", "Subscriber closed or PeerConnectionFactory missing, cannot subscribe " + subscriber.subscriberUserId);
            return;
        }
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(subscriber.mPeerParams.iceServers);
        // With TCP candidates disabled, only UDP candidates are gathered, and REQUIRE means RTCP
        // shares the media port.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.BALANCED;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.keyType = PeerConnection.KeyType.RSA;
        rtcConfig.audioJitterBufferFastAccelerate = true;
        rtcConfig.enableCpuOveruseDetection = false;

        subscriber.mPeerConnection = factory.createPeerConnection(rtcConfig, subscriber.peerHandler);
        // The id and the CREATED state are set as soon as the connection exists, before
        // createOffer starts the asynchronous offer.
        subscriber.updatePeerConnectionId();
        subscriber.setPeerState(Peer.PEER_STATE.CREATED);

        MediaConstraints constraints = new MediaConstraints();
        // The booleans become the strings "true" or "false"; for example, subAudio true and
        // subVideo false asks for an offer that receives audio only.
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", String.valueOf(subscriber.mPeerParams.subAudio)));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", String.valueOf(subscriber.mPeerParams.subVideo)));
        subscriber.mPeerConnection.createOffer(subscriber.sdpHandler, constraints);
    }
}
