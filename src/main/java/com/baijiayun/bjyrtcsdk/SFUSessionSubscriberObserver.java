/*
 * Handles callbacks from one subscribing peer connection on behalf of an SFUSession, identified by
 * subscriberId. The local SDP is merged into the offer message given at construction and sent to
 * the router as a subscribe request. Stats are relayed on the player's executor, keyed by
 * subscriberId. Connection errors and video freezes update the per-uid auto-play config in
 * mAutoPlayGroup, which drives re-subscribing and server switching, while other errors go to the
 * session's error path.
 */
package com.baijiayun.bjyrtcsdk;

import android.util.Log;

import com.baijiayun.bjyrtcsdk.Common.BJYRtcStats;
import com.baijiayun.bjyrtcsdk.Common.Configs;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Peer.Subscriber;
import com.baijiayun.bjyrtcsdk.Peer.SubscriberObserver;
import com.baijiayun.bjyrtcsdk.Stream.RemoteStream;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.bjyrtcsdk.Util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class SFUSessionSubscriberObserver implements SubscriberObserver {

    final SFUSession session;
    final JSONObject offerMessage;
    final String subscriberId;
    final Subscriber subscriber;

    SFUSessionSubscriberObserver(SFUSession session, JSONObject offerMessage, String subscriberId, Subscriber subscriber) {
        this.session = session;
        this.offerMessage = offerMessage;
        this.subscriberId = subscriberId;
        this.subscriber = subscriber;
    }


    @Override
    public void onRemoteStreamReady(String uid, RemoteStream stream) {
        try {
            // A stream is bound to the stored VideoPlayer only when its config asks for auto-play;
            // autoPlay is then cleared, so a later ready event for the same uid does not bind it
            // again.
            if (session.mAutoPlayGroup.containsKey(uid)) {
                SFUSessionAutoPlayConfig config = session.mAutoPlayGroup.get(uid);
                if (config != null && config.needAutoPlay()) {
                    LogUtil.d("bjyrtc-SFUSession", "onRemoteStreamReady,render the stream myself,subscriber uid ="+uid);
                    stream.updateVideoRenderer(config.getVideoPlayer(), false);
                    config.setAutoPlay(false);
                }
            }
        } catch (Exception e) {
            // Exceptions from the lookup or the rendering are printed and not rethrown.
            e.printStackTrace();
        }
    }

    @Override
    public void onRemoteStreamStats(final BJYRtcStats.PeerStats stats) {
        // Stats are skipped once the player is gone or disposing, or the session is disposed;
        // otherwise they are handled on the executor, where the session observer is checked again.
        if (session.mLivePlayer == null || session.mLivePlayer.isDisposing() || session.mSessionState == Configs.SFUSessionState.DISPOSED)
            return;
        session.mLivePlayer.getExecutor().execute(() -> {
            if (session.sessionObserver == null) {
                return;
            }
            BJYRtcStats.SubscriberStats subscriberStats = (BJYRtcStats.SubscriberStats) stats;
            int out = subscriberStats.audioOutputLevel;
            // clamp the output level to 0..255
            if (out < 0) {
                out = 0;
            } else if (out > 255) {
                out = 255;
            }
            HashMap<String, String> table = new HashMap<>();
            // The clamped output level is keyed by subscriberId; for example, a level of 512 is
            // reported as "255".
            table.put(subscriberId, String.valueOf(out));
            session.sessionObserver.onAudioVolumeIndication(table);

            // Quality comes from received-video loss and goes in the second quality slot, with 0
            // in the first, which is the reverse of the publisher side.
            int network = Util.getNetFromLost(subscriberStats.videoPacketsLostRateReceived);
            session.sessionObserver.onNetworkQuality(subscriberId, 0, network);
            session.sessionObserver.onRemoteStreamLost(subscriberId, subscriberStats.videoPacketsLostRateReceived, subscriberStats.audioPacketsLostRateReceived);
            Log.d("SubscriberPeer", subscriberId + ", inter_frame_delay_max: " + subscriberStats.videoInterFrameDelayMax
                    + ", video_lost: " + subscriberStats.videoPacketsLostRateReceived
                    + ", audio_lost: " + subscriberStats.audioPacketsLostRateReceived
                    + ", video_bitrate_received: " + subscriberStats.videoBitrateReceived + " kbps"
                    + ", audio_output_level: " + out + ", audio_bitrate_received: " + subscriberStats.audioBitrateReceived + " kbps"
                    + ", video_fps_received: " + subscriberStats.videoFpsReceived + ", video_fps_output: " + subscriberStats.videoFpsOutput
                    + ", quality_level(video): " + network);
            session.sessionObserver.onRemoteStreamStats(subscriberId, session.sessionType, stats);
        });
    }

    @Override
    public void onStreamAvailable(String id, final RemoteStream stream) {
        if (session.sessionObserver != null) {
            session.sessionObserver.onSubStreamAvailable(id, stream, session.sessionType);
        }
    }

    @Override
    public void iceCandidate(JSONObject data) {
        LogUtil.i("bjyrtc-SFUSession", "Subscriber Received Local ICE Candidate: " + data);
    }

    @Override
    public void offer(JSONObject sdp) {
        try {
            // offerMessage is the object given at construction and is changed in place, so each
            // offer overwrites its feed, sdp, uuid and options keys before sending.
            JSONObject options = new JSONObject();
            offerMessage.put("feed", subscriberId);
            offerMessage.put("sdp", subscriber.getPeerConnection().getLocalDescription().description);
            offerMessage.put("uuid", session.mLocalUserId);
            // Subscriptions request a fixed bandwidth of 2000; the server is the media server
            // string when one is set, and otherwise its JSON object form.
            options.put("bandwidth", 2000);
            options.put("server", (session.mOptions.getMediaServer() != null) ? session.mOptions.getMediaServer() : session.mOptions.getMediaServerJSONObject());
            options.put("reason", "normal");
            options.put("disableRR", true);
            offerMessage.put("options", options);
            session.sendMsg2Router("subscribe", offerMessage);
            Log.v("bjyrtc-SFUSession", "Subscribe Message: " + offerMessage.toString());
        } catch (JSONException ex) {
            LogUtil.e("bjyrtc-SFUSession", ex.getMessage());
        }
    }

    @Override
    public void errors(Errors errors, String subID) {
        LogUtil.e("bjyrtc-SFUSession", errors.message);
        // For E50003 and E50004, a config already marked connectionFailed is ignored as a
        // re-subscribe in progress, and a uid with no config drops the error without reporting it.
        if(errors.getNum()==Errors.E50003.getNum()|| errors.getNum()==Errors.E50004.getNum()){
            SFUSessionAutoPlayConfig config = session.mAutoPlayGroup.get(subID);
            if (config != null) {
                if (config.isConnectionFailed()) {
                    LogUtil.w("bjyrtc-SFUSession","Subscriber ["+subID+"] is re-subscribing, ignore this error: "+errors.getNum());
                }
                else{
                    // Before reSubscribe is called, the failed subscriber's checks are switched
                    // off and the config records both the failure and the subscriber id.
                    Subscriber subscriber = session.subscribers.get(subID);
                    subscriber.changeCheckStatus(false);
                    config.setConnectionFailed(true);
                    config.setLocalSubscriberID(subID);
                    session.reSubscribe(config);
                }
            }
        }
        else{
            session.observerError(errors);
        }
    }


    @Override
    public void close(String subID) {
        LogUtil.w("bjyrtc-SFUSession", "##### Subscriber [" + subID + "] ice connection closed!");
        // A closed connection only turns off checking on the matching subscriber; unknown ids and
        // a null or empty map are ignored.
        if (session.subscribers != null && !session.subscribers.isEmpty()) {
            if (session.subscribers.containsKey(subID)) {
                Subscriber subscriber = session.subscribers.get(subID);
                if (subscriber != null) {
                    subscriber.changeCheckStatus(false);
                }
            }
        }
    }

    @Override
    public void onSetSwitchCount(int count, String uid) {
        SFUSessionAutoPlayConfig config = session.mAutoPlayGroup.get(uid);
        // -1 marks an unset count, so only the first reported switch count is kept and later calls
        // leave it unchanged.
        if (config != null && config.getAutoSwitchCount() == -1) {
            config.setAutoSwitchCount(count);
        }
    }

    @Override
    public void onVideoFreeze(String uId, String server) { //订阅的时候视频冻结，换一路继续订阅
        LogUtil.i("bjyrtc-SFUSession", "[SFUSession]-->onVideoFreeze, unSubscribe uid ==" + uId + "  "+server);
        // Each freeze spends one switch attempt and adds the frozen server to the excluded list,
        // even when no VideoPlayer is found and the switch is skipped.
        SFUSessionAutoPlayConfig config = session.mAutoPlayGroup.get(uId);
        if (config != null) {
            config.decreaseAutoSwitchCount();
            if(session.mOptions!=null)
                session.mOptions.setExcludedServerList(server);
            if (config.getVideoPlayer() == null) {
                LogUtil.e("bjyrtc-SFUSession", "Not found VideoPlayer object for this subscriber:" + uId + ", skip auto switch function.");
                return;
            }
            // autoPlay and resubscribe are set so the next ready stream for this uid is rendered
            // again. A fixed media server is cleared before the observer is told and the uid is
            // unsubscribed.
            config.setAutoPlay(true);
            config.setResubscribe(true);
            if(session.mOptions.getMediaServer()!=null){
                session.mOptions.setMediaServer(null);
            }
            session.sessionObserver.onVideoFreeze(uId);
            session.unsubscribe(uId);
        } else {
            LogUtil.e("bjyrtc-SFUSession", "Not found this subscriber [" + uId + "] in SFUSessionAutoPlayConfig.");
        }
    }
}
