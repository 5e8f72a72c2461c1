/*
 * Applies the remote answer received for a publisher. The answer SDP is rewritten to prefer the
 * player's video codec and, when configured, to carry a start bitrate. It is then set as the
 * remote description, whose outcome goes to the publisher's SDP observer.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.BJYVideoEncConfig;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

class SetAnswerTask implements Runnable {
  final Publisher publisher;
  final JSONObject sdpObject;

  SetAnswerTask(Publisher publisher, JSONObject sdpObject) {
    this.publisher = publisher;
    this.sdpObject = sdpObject;
  }

  @Override
  public void run() {
    // Without a publisher observer or an SDP object, the answer is ignored entirely.
    if (publisher.mObserver != null && sdpObject != null) {
      try {
        String preferredVideoCodec = publisher.mLivePlayer.getVideoCodec().toString();
        // A missing "sdp" key throws JSONException and is reported as E50000.
        String sdpString = sdpObject.getString("sdp");

        // The same codec preference is applied as on the offer side, so both SDPs order the
        // selected codec first.
        sdpString = Util.preferCodec(sdpString, preferredVideoCodec, false, "Publisher_receiveInternal");
        if (publisher.mLivePlayer.getVideoEncConfig() != null) {
          BJYVideoEncConfig.BJYVideoProps videoProp = (BJYVideoEncConfig.BJYVideoProps) publisher.mLivePlayer.getVideoEncConfig().getSelectedVideoProp();
          // A start bitrate of 0 means unset and leaves the SDP as it is.
          if (videoProp != null && videoProp.startBitrate != 0) {
            sdpString = Util.setStartBitrate(preferredVideoCodec, true, sdpString, videoProp.startBitrate);
          }
        }

        SessionDescription answerSDP = new SessionDescription(SessionDescription.Type.ANSWER, sdpString);
        // Once the connection or SDP observer has been released, for example after close, the
        // answer is built but not applied.
        if (publisher.mPeerConnection != null && publisher.mSdpObserver != null) {
          publisher.mPeerConnection.setRemoteDescription(publisher.mSdpObserver, answerSDP);
        }
      } catch (JSONException e1) {
        publisher.reportError(Errors.E50000);
      }
    }
  }
}
