/*
 * Callbacks through which a session tells its owner about the signalling link, publishing,
 * subscribing, audio levels, loss, stats and frozen video.
 */
package com.baijiayun.bjyrtcsdk;

import com.baijiayun.bjyrtcsdk.Common.BJYRtcStats;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Stream.RemoteStream;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Events of one SFUSession, registered with JRPCRouter.setEventHandler under its token name.
 */
public interface SFUSessionObserver {
    void connected();

    void disconnected();

    void authenticated();

    /**
     * The Errors value carries both the SDK's num and the server's remoteNum. getErrorByRemoteNum
     * maps a server code back to such a value, or gives null for a code that no Errors stands for.
     */
    void error(Errors errors);

    void onKickout(String type);

    void onGetServersResult(Map<String, JSONArray> servers);

    void publishFailed(int code, String message, String server);

    void pubServerReceived(String server);

    void published(Enums.BJYSessionType type, String userId);

    void unpublished(Enums.BJYSessionType type, String userId);

    void subscribed(Enums.BJYSessionType type, String userId, String server);

    void subscribeFailed(String userId, int code, String message, String server);

    void unsubscribed(Enums.BJYSessionType type, String userId);

    void onSubStreamAvailable(String userId, RemoteStream stream, Enums.BJYSessionType type);

    /** Levels of 0 to 255 by user id; "0" is the local user. */
    void onAudioVolumeIndication(HashMap<String, String> levels);

    /**
     * The local counterpart of onRemoteStreamLost: the lost values come without a user id.
     */
    void onStreamLost(double videoLost, double audioLost);

    void onRemoteStreamLost(String userId, double videoLost, double audioLost);

    /** Quality levels of Util.getNetFromLost; 0 for a direction not measured. */
    void onNetworkQuality(String userId, int txQuality, int rxQuality);

    /**
     * Local stats come by session type only; onRemoteStreamStats adds the id of the user the
     * remote stats belong to.
     */
    void onLocalStreamStats(Enums.BJYSessionType type, BJYRtcStats.PeerStats stats);

    void onRemoteStreamStats(String userId, Enums.BJYSessionType type, BJYRtcStats.PeerStats stats);

    void onVideoFreeze(String userId);

    void onPublishFreeze(String userId, boolean videoLoss);
}
