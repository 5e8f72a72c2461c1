/*
 * Handles callbacks from the publishing peer connection for one SFUSession. Stats and offers are
 * first checked against a disposing player or a disposed session, then handed to the player's
 * executor. There, stats become volume, loss and network-quality callbacks, and the local SDP
 * becomes a publish request to the router. Errors may report a disconnect, trigger a republish
 * through the player, or go to the session's error path. audioFlag and videoFlag only shape the
 * stream props in the publish message.
 */
package com.baijiayun.bjyrtcsdk;

import android.util.Log;

import com.baijiayun.bjyrtcsdk.Common.BJYRtcStats;
import com.baijiayun.bjyrtcsdk.Common.Configs;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Peer.PublisherObserver;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.bjyrtcsdk.Util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class SFUSessionPublisherObserver implements PublisherObserver {

    final SFUSession session;
    final boolean audioFlag;
    final boolean videoFlag;

    SFUSessionPublisherObserver(SFUSession session, boolean audioFlag, boolean videoFlag) {
        this.session = session;
        this.audioFlag = audioFlag;
        this.videoFlag = videoFlag;
    }


    @Override
    public void iceCandidate(JSONObject data) {
        LogUtil.i("bjyrtc-SFUSession", "Publisher Received Local ICE Candidate: " + data);
    }


    @Override
    public void onStreamStats(final BJYRtcStats.PeerStats stats) {
        // Stats are dropped while the player disposes or once the session is disposed. Because the
        // task runs later, the session observer is checked again inside it.
        if (session.mLivePlayer == null || session.mLivePlayer.isDisposing() || session.mSessionState == Configs.SFUSessionState.DISPOSED)
            return;
        session.mLivePlayer.getExecutor().execute(() -> {
            if (session.sessionObserver == null) {
                return;
            }
            BJYRtcStats.PublisherStats publisherStats = (BJYRtcStats.PublisherStats) stats;
            int in = publisherStats.audioInputLevel;
            int network = Util.getNetFromLost(publisherStats.videoPacketsLostRateSent);
            // clamp the input level to 0..255
            if (in < 0) {
                in = 0;
            } else if (in > 255) {
                in = 255;
            }
            // The local input level is keyed "0" in the volume table; a raw level of 300 is
            // reported as "255", and -4 as "0".
            HashMap<String, String> table = new HashMap<>();
            table.put("0", String.valueOf(in));
            session.sessionObserver.onAudioVolumeIndication(table);

            session.sessionObserver.onStreamLost(publisherStats.videoPacketsLostRateSent, publisherStats.audioPacketsLostRateSent);
            // Quality is derived from sent-video loss only and passed in the first quality slot,
            // with 0 in the second.
            session.sessionObserver.onNetworkQuality("0", network, 0);
            Log.v("PublisherStats", "publisher peer, video_lost_send:" + publisherStats.videoPacketsLostRateSent
                    + ", audio_input_level:" + in
                    + ", audio_bitrate_send:" + publisherStats.audioBitrateSent + " kbps"
                    + ", audio_lost:" + publisherStats.audioPacketsLostRateSent
                    + ", quality:" + network + ", video_bitrate_send:" + publisherStats.videoBitrateSent + " kbps"
                    + ", video_fps_send:" + publisherStats.videoFpsSent);
            if (session.sessionObserver != null) {
                session.sessionObserver.onLocalStreamStats(session.sessionType, stats);
            }
        });
    }

    @Override
    public void offer(JSONObject sdp) {
        if (session.mLivePlayer == null || session.mLivePlayer.isDisposing() || session.mSessionState == Configs.SFUSessionState.DISPOSED)
            return;
        session.mLivePlayer.getExecutor().execute(() -> {
            Log.v("bjyrtc-SFUSession", "Publisher Offer Created: " + sdp);
            JSONObject msg = new JSONObject();
            try {
                // The SDP sent is read from the publisher's peer connection local description; if
                // the connection or the description is absent, the task returns without
                // publishing.
                int bitrate = session.getPublishBitrate();
                JSONObject tracks = new JSONObject();
                if (session.mPublisher.getPeerConnection() == null || session.mPublisher.getPeerConnection().getLocalDescription() == null) {
                    return;
                }
                msg.put("sdp", session.mPublisher.getPeerConnection().getLocalDescription().description);
                msg.put("uuid", session.mLocalUserId);
                // Audio and video are set true regardless of the flags; the flags reach the router
                // only through stream_props.
                tracks.put("audio", true);
                tracks.put("video", true);
                tracks.put("bandwidth", bitrate);
                // The codec name is the player's codec enum lower-cased, and firPeriod carries the
                // configured keyframe interval.
                tracks.put("codec", session.mLivePlayer.getVideoCodec().toString().toLowerCase());
                tracks.put("disableRR", true);
                tracks.put("firPeriod", session.mOptions.getKeyframeInterval());
                tracks.put("stream_props", session.buildStreamProps(audioFlag, videoFlag));
                tracks.put("reason", "normal");
                msg.put("options", tracks);

                session.sendMsg2Router("publish", msg);
                Log.v("bjyrtc-SFUSession", "Publish Message: " + msg.toString());
                Log.v("bjyrtc-SFUSession", "Publish server:" + session.mOptions.getMediaServer());
            } catch (JSONException ex) {
                // A JSONException skips the publish and is only logged.
                LogUtil.e("bjyrtc-SFUSession", ex.getMessage());
            }
        });
    }

    @Override
    public void errors(Errors errors, String subID) {
        LogUtil.e("bjyrtc-SFUSession", "publish() error : " + errors.message);
        try {

            // E11003 tells the session observer it is disconnected and then also reaches
            // observerError through the else branch below, since it is not one of the republish
            // codes.
            if (errors.getNum() == Errors.E11003.getNum()) {
                LogUtil.e("JRPCRouter", "Error.11003 occured, rejoin the room");
                session.sessionObserver.disconnected();
            }
            // E50003 and E50004 start a republish only once: isInRepublishing is set before the
            // player is asked, so repeats are logged and ignored while it stays true.
            if(errors.getNum()==Errors.E50003.getNum()|| errors.getNum()==Errors.E50004.getNum()){
                if(session.isInRepublishing){
                    LogUtil.w("bjyrtc-SFUSession","Republishing, ignore this error: "+errors.getNum());
                }
                else{
                    session.isInRepublishing = true;
                    LogUtil.e("bjyrtc-SFUSession","Do republish, add a publish task to TaskQueue");
                    session.mLivePlayer.noticeAdapterRepublish(Enums.SessionTypeToString(session.sessionType));
                }
            }
            else {
                session.observerError(errors);
            }
        }catch(Exception e){
            // Any exception thrown while handling the error is printed and not rethrown.
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        LogUtil.w("bjyrtc-SFUSession", "##### Publisher ice connection closed!");
    }

    @Override
    public void onPublishFreeze(String uniqueId, boolean videoLoss) {
        if(session.sessionObserver!=null){
            session.sessionObserver.onPublishFreeze(uniqueId,videoLoss);
        }
    }
}
