package com.baijiayun.livecore.listener;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;

import java.util.List;

/** The latest statistics of the local and remote streams, every interval (LiveRoom.setOnWebrtcStreamStats). */
public interface OnWebrtcStreamStatsListener {
    void onStreamStats(List<BJYRtcEventObserver.LocalStreamStats> localStats, List<BJYRtcEventObserver.RemoteStreamStats> remoteStats);
}
