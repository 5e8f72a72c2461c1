/*
 * Turns TRTC SDK callbacks into calls on a BJYRtcEventObserver, converting TRTC's numeric user ids
 * into BJY uids and session types through Enums. A map from TRTC id to TencentPeer records each
 * remote user's audio and video attachment and whether their publish and first-frame events have
 * fired, so each is reported once per peer object. Several methods share these flags, and
 * replacing or removing a peer re-arms its events. setEngineObserver and setLocalUserId should run
 * before callbacks arrive: with no observer, events are dropped, and the local publish paths read
 * the local peer directly. Statistics callbacks feed both the observer and the adapter.
 */
package com.baijiayun.bjyrtcengine.EventHandler;

import android.os.Bundle;
import android.util.Log;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.TencentPeer;
import com.baijiayun.bjyrtcengine.TcAdapter;
import com.baijiayun.bjyrtcsdk.Common.Enums;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 腾讯SDK的回调处理。
 */
public class TcEngineEventListenerImpl extends TRTCCloudListener {

    private final static String TAG = "TcAdapterListener";

    /**
     * Receives remote and local stream statistics from onStatistics; it may be null, in which case
     * only the observer gets them.
     */
    private TcAdapter mTcAdateper;
    /**
     * Keyed by the integer TRTC user id, which already encodes the session type, so each stream of
     * a user is a separate peer.
     */
    private Map<Integer, TencentPeer> mAllPeers = new HashMap<>();
    /**
     * Created only by setLocalUserId; its publish flag is the one shared by every local publish
     * path.
     */
    private TencentPeer mLocalUserPeer;
    private BJYRtcEventObserver mObserver;

    public TcEngineEventListenerImpl(TcAdapter adapter) {
        this.mTcAdateper = adapter;
    }

    /**
     * Always reports rotation 0 and camera-master, and runs on every statistics round without
     * comparing against earlier sizes.
     */
    private void callBackOnVideoResolutionChange(BJYRtcEventObserver.RemoteStreamStats stats) {
        if (null != mObserver) {
            mObserver.onFrameResolutionChanged(stats.width, stats.height, 0, Enums.SessionTypeToInteger(Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER), stats.uid);
        }

    }

    @Override
    public void onEnterRoom(long result) {
        Log.d(TAG, "onEnterRoomResult: status code is " + result);
        if (null != mObserver) {
            // A positive result is the time entering took and reports 0; a negative one is the
            // SDK's error code and is passed on.
            mObserver.onJoinRoomResult(result < 0 ? (int) result : 0);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg, Bundle extraInfo) {
        // Only logs: SDK errors are not passed to the observer.
        Log.d(TAG, "onError: status code is " + errorMsg);
    }

    @Override
    public void onExitRoom(int reason) {
        Log.d(TAG, "onExitRoomResult: status code is " + reason);

        // Clearing the peers drops every first-frame and publish flag, so entering a room again
        // reports those events anew; the local peer is not reset here.
        if (null != mAllPeers) {
            mAllPeers.clear();
        }
    }

    @Override
    public void onFirstAudioFrame(String userId) {

    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        Log.d(TAG, "[call back] onFirstVideoFrame: userId == [" + userId + "]streamType == [" + streamType + "]");

        if (null == userId)
            return;
        // Throws NumberFormatException for a non-numeric id, since ids are expected to be TRTC
        // integers.
        Integer userID = Integer.valueOf(userId);
        String bjyUid = Enums.convertTencentUidToBJYUid(userID);
        int type = Enums.UserIdToSessionIntegar(userID);

        TencentPeer peer = mAllPeers.get(userID);
        // The frame is reported only for a peer already registered through an availability
        // callback, and only once, because onRemoteVideoAvailable sets the same flag.
        if (null != mObserver && null != peer && !peer.hasFiredFirstVideoFrame()) {
            peer.setmHasFiredFirstVideoFrame(true);
            mObserver.onFirstFrameAvailable(bjyUid, type);
        }
    }

    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {

    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        Log.d(TAG, "onRemoteUserEnterRoom " + userId);
        //在视频到来之前不对SDK抛出任何回调
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        Log.d(TAG, "onRemoteUserLeaveRoom : uid is [" + userId + "] ");
        // Integer.valueOf throws for a non-numeric id; there is no guard here, unlike
        // onRemoteVideoAvailable.
        int intUserId = Integer.valueOf(userId);
        String bjyUid = Enums.convertTencentUidToBJYUid(intUserId);
        int sessionType = Enums.UserIdToSessionIntegar(intUserId);
        if (null != mObserver) {
            // Other session types are left to onUserVideoAvailable, which reports their unpublish
            // when video goes away.
            if (sessionType == 0) {
                //只处理摄像头的
                mAllPeers.remove(intUserId);
                mObserver.onUnpublishResult(sessionType, bjyUid);
            }
        }

    }

    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {

    }

    @Override
    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {

    }


    /*
     * 自己的某路流造成了卡顿
     * */
    public void onRtcLag(String stream) {
        if (null != mObserver) {
            mObserver.onRtcLag(stream);
        }
    }

    @Override
    public void onSendFirstLocalAudioFrame() {
        Log.d(TAG, "onSendFirstLocalAudioFrame Success!");
        // Requires setLocalUserId to have run; the flag shared with the video path and
        // onPublishResult means the first of them reports the publish and the rest are skipped.
        if (null != mObserver && !mLocalUserPeer.hasFiredPublishResult()) {
            mLocalUserPeer.setHasFiredPublishResult(true);
            // The uid sent is the local peer's raw integer id as text, with no BJY uid conversion.
            mObserver.onPublishResult(Enums.SessionTypeToInteger(Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER), String.valueOf(mLocalUserPeer.getUid()));
        }
    }

    @Override
    public void onSendFirstLocalVideoFrame(int streamType) {
        Log.d(TAG, "onSendFirstLocalVideoFrame:Code is [" + streamType + "]");

        if (null != mObserver && !mLocalUserPeer.hasFiredPublishResult()) {
            mLocalUserPeer.setHasFiredPublishResult(true);
            mObserver.onPublishResult(Enums.SessionTypeToInteger(Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER), String.valueOf(mLocalUserPeer.getUid()));
        }
    }

    @Override
    public void onStatistics(TRTCStatistics statistics) {

        // Each remote entry is tagged camera-master regardless of which stream it belongs to.
        for (TRTCStatistics.TRTCRemoteStatistics info : statistics.remoteArray) {
            if (null != mObserver) {
                String remoteUid = Enums.convertTencentUidToBJYUid(Integer.valueOf(info.userId));
                // May be null for a user with no availability callback yet; stats still reach the
                // observer but not the adapter.
                TencentPeer peer = mAllPeers.get(Integer.valueOf(info.userId));

                BJYRtcEventObserver.RemoteStreamStats remoteStreamStats = new BJYRtcEventObserver.RemoteStreamStats();
                remoteStreamStats.fps = info.frameRate;
                remoteStreamStats.height = info.height;
                remoteStreamStats.receivedVideoBitrate = info.videoBitrate;
                remoteStreamStats.receivedAudioBitrate = info.audioBitrate;
                remoteStreamStats.width = info.width;
                remoteStreamStats.uid = remoteUid;
                remoteStreamStats.sessType = BJYRtcCommon.BJYSessionType.BJY_SESSION_CAMERA_MASTER;
                remoteStreamStats.receivedVideoLostRate = info.finalLoss;


                callBackOnVideoResolutionChange(remoteStreamStats);

                mObserver.onRemoteStreamStats(remoteUid, remoteStreamStats);

                if (null != mTcAdateper && null != peer) {
                    // The attach flags are negated, so a peer whose audio is attached but video is
                    // not gives (false, true).
                    mTcAdateper.pushRemoteStreamStats(remoteUid, remoteStreamStats, !peer.isAudioAttach(), !peer.isVideoAttach());
                }
            }

        }

        for (TRTCStatistics.TRTCLocalStatistics info : statistics.localArray) {
            if (null != mObserver) {
                BJYRtcEventObserver.LocalStreamStats localStreamStats = new BJYRtcEventObserver.LocalStreamStats();
                localStreamStats.audioBitrateSent = info.audioBitrate;
                localStreamStats.videoBitrateSent = info.videoBitrate;
                localStreamStats.fpsSent = info.frameRate;
                localStreamStats.width = info.width;
                localStreamStats.height = info.height;

                localStreamStats.sessionType = BJYRtcCommon.BJYSessionType.BJY_SESSION_CAMERA_MASTER;
                // Both loss fields come from the overall upLoss of the whole statistics report,
                // not from this local entry.
                localStreamStats.videoPacketsLostRateSent = statistics.upLoss;
                localStreamStats.uploadLossRate = statistics.upLoss;
                localStreamStats.downloadLossRate = statistics.downLoss;
                Log.d(TAG, "onLocalStreamStats : up" + localStreamStats.uploadLossRate);

                /*ToolBoxData*/
                if (null != mTcAdateper) {
                    mTcAdateper.pushLoaclStreamStats(localStreamStats);
                }

                mObserver.onLocalStreamStats(localStreamStats);

            }
        }

    }


    /*
     * SDK内部回调
     * */

    /*
     * 内部使用，观摩对方的流
     *
     * */
    public void onSubscribedResult(final int sType, final String mUid) {

        Log.d(TAG, "onSubscribeResult : sType is [" + sType + "] uid is [" + mUid + "]");

        if (null != mObserver) {
            //TODO 错误码需要补上
            mObserver.onSubscribeResult(sType, mUid, null);
        }
    }


    public void onUnpublishReslut(int sType, String mUid) {

        Log.d(TAG, "onUnpublishReslut: uid = [" + mUid + "] sType = [" + sType);


        if (null != mObserver) {
            mObserver.onUnpublishResult(sType, mUid);
        }
    }

    /*
     * 取消观摩对方的大小流
     *
     * */
    public void unsubscribed(int sType, String mUid) {

        Log.d(TAG, "onUnsubscribeResult: uid = [" + mUid + "] sType = [" + sType);
        // convertToTencentUid gives the TRTC id for this uid and stream type; valueOf throws if it
        // is not numeric.
        Integer tencentId = Integer.valueOf(Enums.convertToTencentUid(mUid, sType));
        // Replacing the peer with a fresh one clears its first-frame flag, so a later subscribe
        // can report onFirstFrameAvailable again.
        mAllPeers.put(tencentId, new TencentPeer(tencentId));

        if (null != mObserver) {
            mObserver.onUnsubscribeResult(sType, mUid);
        }
    }


    public void onPublishFreeze(BJYRtcCommon.BJYEngineType type, String uid, boolean isFreeze) {
        if (null != mObserver) {
            mObserver.onPublishFreeze(type, uid, isFreeze);
        }
    }

    public void onPublishResult(int p_type, String bjyUid) {
        if (null != mObserver) {
            // Shares the local peer's flag with the first-frame send callbacks, so only one
            // publish result is ever reported for the local user until setLocalUserId makes a new
            // peer.
            if (!mLocalUserPeer.hasFiredPublishResult()) {
                mLocalUserPeer.setHasFiredPublishResult(true);
                mObserver.onPublishResult(p_type, bjyUid);
            }
        }
    }

    public void onRemoteVideoAvailable(String uid, int streamType) {
        Log.d(TAG, "onRemoteVideoAvailable , uid:[" + uid + "], sType :[" + streamType + "]");

        int tencentUid;
        try {
            // A conversion failure is logged and the event is dropped entirely, including the
            // observer call.
            tencentUid = Integer.valueOf(Enums.convertToTencentUid(uid, streamType));
        } catch (Exception e) {
            Log.d(TAG, "uid convert error!!!");
            e.printStackTrace();
            return;
        }

        if (null != mObserver) {
            mObserver.onRemoteVideoAvailable(uid, streamType);
            //直接抛出firstVideoFrame回调
            if (mAllPeers.containsKey(tencentUid)) {
                TencentPeer peer = mAllPeers.get(tencentUid);
                if (null != peer && !peer.hasFiredFirstVideoFrame()) {
                    peer.setmHasFiredFirstVideoFrame(true);
                    mObserver.onFirstFrameAvailable(uid, streamType);
                }
            }
        }
    }


    /*
     * 表示远端已经有流接入的回调。
     *
     * */
    @Override
    public void onUserVideoAvailable(String userId, final boolean isPublish) {
        int tencentUid = Integer.parseInt(userId);
        // mAllPeers is never set to null, so this guard does not fire and an existing peer is
        // reused below instead of returning early.
        if (null == mAllPeers) {
            //已经存在的情况
            Log.d(TAG, "onUserVideoAvailable: User:[" + userId + "] has already exist!! or TXListener is null");
            return;
        } else {
            //并设置相关属性
            TencentPeer peer;
            // Reuses a peer that onUserAudioAvailable may have created first, keeping its audio
            // flag.
            if (mAllPeers.containsKey(tencentUid)) {
                peer = mAllPeers.get(tencentUid);
            } else {
                peer = new TencentPeer(tencentUid);
                mAllPeers.put(tencentUid, peer);
            }
            if (null != peer)
                peer.setVideoAttach(isPublish);

        }
        Log.d(TAG, "Current peers count is :[" + mAllPeers.size() + "]");

        String bjyUserId = Enums.convertTencentUidToBJYUid(tencentUid);
        int sessionType = Enums.UserIdToSessionIntegar(tencentUid);
        Log.d(TAG, "onUserVideoAvailable: The userId is:[" + bjyUserId + "] Session Type is : [" + sessionType + "] isPublish :[" + isPublish + "]");

        if (mObserver != null) {
            if (isPublish) {
                //pub
                TencentPeer peer = mAllPeers.get(tencentUid);
                if (!peer.hasFiredPublishResult()) {
                    Log.d(TAG, "[callback] onPublishResult : The userId is:[" + bjyUserId + "] Session Type is : [" + sessionType);
                    peer.setHasFiredPublishResult(true);
                    mObserver.onPublishResult(sessionType, bjyUserId);
                }
            } else {
                //unpub
                mAllPeers.remove(tencentUid);
                // Session type 0 gets no unpublish here; onRemoteUserLeaveRoom reports it when the
                // user leaves.
                if (sessionType != 0) {
                    //大流不回调
                    Log.d(TAG, "[callback] onUnPublishResult : The userId is:[" + bjyUserId + "] Session Type is : [" + sessionType);
                    mObserver.onUnpublishResult(sessionType, bjyUserId);
                } else {
                    //大流需要恢复原来的peer
                    mAllPeers.put(tencentUid, new TencentPeer(tencentUid));
                }
            }
        }
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean isPublish) {
        int tencentUid = Integer.parseInt(userId);
        TencentPeer peer;
        // Creates the peer if audio arrives before video, so statistics can later read its
        // attachment state.
        if (mAllPeers.containsKey(tencentUid)) {
            peer = mAllPeers.get(tencentUid);
        } else {
            peer = new TencentPeer(tencentUid);
            mAllPeers.put(tencentUid, peer);
        }
        if (null != peer)
            peer.setAudioAttach(isPublish);

    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean isPublish) {

        Log.d(TAG, "onUserSubStreamAvailable : The uid is [" + userId + "] publish or unpub " + isPublish);
    }

    @Override
    public void onUserEnter(String userId) {

    }

    @Override
    public void onUserExit(String userId, int reason) {

    }

    public void setLocalUserId(String userId) {
        // userId must parse as an integer; a new peer also resets the local publish flag.
        mLocalUserPeer = new TencentPeer(Integer.valueOf(userId));
    }

    public void setEngineObserver(BJYRtcEventObserver observer) {
        // A null observer silences every callback that checks it.
        this.mObserver = observer;
    }

    public void setTcAdapter(TcAdapter adapter) {
        this.mTcAdateper = adapter;
    }
}
