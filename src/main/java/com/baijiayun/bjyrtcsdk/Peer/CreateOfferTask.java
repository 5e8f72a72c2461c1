/*
 * Turns a freshly created local offer into a signalling message for the publisher. The offer's SDP
 * is first rewritten, either for VP8 simulcast or to prefer the player's chosen video codec. It is
 * then applied as the local description and wrapped in JSON with the stream and peer config. The
 * result goes to the publisher's observer. It does nothing once the publisher is closed, and also
 * does nothing once a remote description exists, so only the first offer round is handled.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.LivePlayer;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.bjyrtcsdk.Util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

class CreateOfferTask implements Runnable {
  final Publisher.PublisherSdpObserver observer;
  final SessionDescription sessionDescription;

  CreateOfferTask(Publisher.PublisherSdpObserver observer, SessionDescription sessionDescription) {
    this.observer = observer;
    this.sessionDescription = sessionDescription;
  }

  @Override
  public void run() {
    // A publisher closed between offer creation and this task running is left untouched.
    if (observer.publisher.isClose())
      return;
    // The offer is only processed while the connection exists and no answer has been applied yet;
    // after that the task is a no-op.
    if (observer.publisher.mPeerConnection != null && observer.publisher.mPeerConnection.getRemoteDescription() == null) {
      String sdpString;
      String preferredVideoCodec = observer.publisher.mLivePlayer.getVideoCodec().toString();

      // VP8 with simulcast enabled takes the simulcast rewrite. Any other codec, or VP8 without
      // simulcast, has its payload type moved to the front of the SDP instead.
      if (observer.publisher.mLivePlayer.getVideoCodec() == LivePlayer.CodecSupported.VP8 && observer.publisher.mLivePlayer.getSimulcastEnabled()) {
        sdpString = Util.simulcastDescriptionForDescription(sessionDescription);
      } else {
        sdpString = Util.preferCodec(sessionDescription.description, preferredVideoCodec, false, "Publisher_SenderSDPHandler");
      }


      SessionDescription sessionDesc = new SessionDescription(SessionDescription.Type.OFFER, sdpString);

      // With no SDP observer the local description is not applied, yet the offer is still built
      // and sent below. A null rewritten SDP stops the task with error E10001 before anything is
      // sent.
      if (observer.publisher.mSdpObserver != null) {
        if (sdpString != null) {
          observer.publisher.mPeerConnection.setLocalDescription(observer.publisher.mSdpObserver, sessionDesc);
        } else {
          LogUtil.e("bjyrtc-BJYRTCPublisher", "## Local sdpString is null, can not send offer."
              + "Observer error");
          observer.publisher.reportError(Errors.E10001);
          return;
        }
      }
      try {
        JSONObject jmesg = new JSONObject();
        JSONObject conf = new JSONObject();

        // Without a local stream, "stream" is sent as false rather than an id, and the audio and
        // video flags are omitted.
        if (observer.publisher.getLocalStream() != null) {
          conf.put("stream", observer.publisher.getLocalStream().getId());
          conf.put("video", observer.publisher.getLocalStream().getVideoTrack() != null);
          conf.put("audio", observer.publisher.getLocalStream().getAudioTrack() != null);
        } else {
          conf.put("stream", false);
        }

        conf.put("attr", observer.publisher.mPeerParams.jsonData);
        conf.put("data", observer.publisher.mPeerParams.hasData);

        JSONObject sdpjson = new JSONObject();
        // The enum name is lowercased, so OFFER is sent as "offer".
        sdpjson.put("type", sessionDesc.type.toString().toLowerCase());
        sdpjson.put("sdp", sessionDesc.description);

        jmesg.put("to", observer.publisher.opposite);
        jmesg.put("sdp", sdpjson);
        jmesg.put("channelId", observer.publisher.mPeerConnectionId);
        jmesg.put("config", conf);

        // Without a publisher observer, the message is built and then discarded.
        if (observer.publisher.mObserver != null) {
          observer.publisher.mObserver.offer(jmesg);
        }
      } catch (JSONException e) {
        observer.publisher.reportError(Errors.E50000);
      }
    }
  }
}
