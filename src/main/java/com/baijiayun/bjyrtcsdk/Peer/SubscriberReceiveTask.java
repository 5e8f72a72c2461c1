/*
 * Runs on the executor once the server answers a subscribe, and ends at once if the subscriber is
 * closed or has no connection yet. The answer's SDP is rewritten to prefer the player's codec
 * before it is applied; the result of setRemoteDescription goes to sdpHandler.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Common.Configs;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Applies the server's answer to a subscribe, rewritten for the preferred codec, then counts the
 * subscriber as connected and sends the local candidates it held back.
 */
class SubscriberReceiveTask implements Runnable {
    final Subscriber subscriber;
    final JSONObject result;

    SubscriberReceiveTask(Subscriber subscriber, JSONObject result) {
        this.subscriber = subscriber;
        this.result = result;
    }

    @Override
    public void run() {
        if (subscriber.isClose() || subscriber.mPeerConnection == null) {
            return;
        }
        try {
            // A result without a string "sdp" throws here and is reported as E50000; the status
            // stays as it was and the queued candidates are kept.
            String sdp = Util.preferCodec(result.getString("sdp"), subscriber.mLivePlayer.getVideoCodec().toString(), false, "Subscriber_" + subscriber.subscriberUserId + "_receive");
            subscriber.mPeerConnection.setRemoteDescription(subscriber.sdpHandler, new SessionDescription(SessionDescription.Type.ANSWER, sdp));
        } catch (JSONException e) {
            subscriber.reportError(Errors.E50000);
            return;
        }
        // CONNECTED is set as soon as setRemoteDescription is called, not when it succeeds.
        // Held-back candidates are then sent in the order they were gathered, and the list is
        // cleared so none is sent twice.
        subscriber.status = Configs.ConnectState.CONNECTED;
        for (IceCandidate candidate : subscriber.queuedLocalCandidates) {
            subscriber.sendLocalIceCandidate(candidate);
        }
        subscriber.queuedLocalCandidates.clear();
    }
}
