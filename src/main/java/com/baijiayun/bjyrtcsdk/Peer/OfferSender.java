/*
 * Turns a newly created SDP offer into the subscriber's local description and sends it over
 * signalling. It returns early if the peer is closed, has no connection, or already holds a remote
 * description, so an offer is applied only before any remote description exists. Util.preferCodec
 * rewrites the SDP text for the player's video codec. The result is set locally with the
 * subscriber's sdpHandler as observer, then wrapped with the stream config into a message for
 * mObserver.offer(). A JSON failure is reported as E50000.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

class OfferSender implements Runnable {
    final SessionDescription description;
    final Subscriber.SubscriberSdpHandler sdpCallbacks;

    OfferSender(Subscriber.SubscriberSdpHandler subscriberSdpHandler, SessionDescription sessionDescription) {
        this.sdpCallbacks = subscriberSdpHandler;
        this.description = sessionDescription;
    }

    @Override
    public void run() {
        if (this.sdpCallbacks.subscriber.isClose()) {
            return;
        }
        PeerConnection peerConnection = this.sdpCallbacks.subscriber.mPeerConnection;
        if (peerConnection == null || peerConnection.getRemoteDescription() != null) {
            return;
        }
        String preferCodec = Util.preferCodec(this.description.description, this.sdpCallbacks.subscriber.mLivePlayer.getVideoCodec().toString(), false, "Subscriber_" + this.sdpCallbacks.subscriber.subscriberUserId + "_SubscriberSDPHandler");
        // The rewritten SDP, not the original, is both set locally and sent, so the signalled text
        // matches the local description.
        SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.OFFER, preferCodec);
        // This runs even when there is no observer, so the local description is set whether or not
        // the offer is sent.
        this.sdpCallbacks.subscriber.mPeerConnection.setLocalDescription(this.sdpCallbacks.subscriber.sdpHandler, sessionDescription);
        if (this.sdpCallbacks.subscriber.mObserver != null) {
            try {
                JSONObject config = new JSONObject();
                JSONObject message = new JSONObject();
                // With a stream, config gives its id and which tracks exist, e.g. {stream: id,
                // video: true, audio: false} for video without audio. Without a stream, 'stream'
                // is false.
                if (this.sdpCallbacks.subscriber.mStream != null) {
                    config.put("stream", this.sdpCallbacks.subscriber.mStream.getId());
                    config.put("video", this.sdpCallbacks.subscriber.mStream.getVideoTrack() != null);
                    config.put("audio", this.sdpCallbacks.subscriber.mStream.getAudioTrack() != null);
                } else {
                    config.put("stream", false);
                }
                config.put("attr", this.sdpCallbacks.subscriber.mPeerParams.jsonData);
                config.put("data", this.sdpCallbacks.subscriber.mPeerParams.hasData);
                JSONObject sdpJson = new JSONObject();
                // Type.OFFER prints as 'OFFER', which is lowered here to 'offer'.
                sdpJson.put("type", sessionDescription.type.toString().toLowerCase());
                sdpJson.put("sdp", sessionDescription.description);
                message.put("to", this.sdpCallbacks.subscriber.opposite);
                message.put("sdp", sdpJson);
                message.put("channelId", this.sdpCallbacks.subscriber.mPeerConnectionId);
                message.put("config", config);
                this.sdpCallbacks.subscriber.mObserver.offer(message);
            } catch (JSONException e) {
                this.sdpCallbacks.subscriber.reportError(Errors.E50000);
            }
        }
    }
}
