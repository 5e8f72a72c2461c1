/*
 * Watches one bjyMediaPlayer that pulls the stream for a single uid. When the player is prepared,
 * it reports the uid's video as available and its first frame as ready. On any error, it schedules
 * a PullStreamRetryTask on the main looper one second later.
 */
package com.baijiayun.bjyrtcengine;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.bjyrtcengine.iPlayer.bjyMediaPlayer;
import com.baijiayun.bjyrtcengine.iPlayer.bjyMediaPlayerObserver;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;

class MediaPlayerObserver implements bjyMediaPlayerObserver {

    private static final String TAG = "bjyrtc-BaseAdapter";

    final BaseAdapter adapter;
    final bjyMediaPlayer player;
    final String uid;

    MediaPlayerObserver(BaseAdapter owner, bjyMediaPlayer player, String uid) {
        adapter = owner;
        this.player = player;
        this.uid = uid;
    }

    @Override
    public void onError(int what, int extra) {
        // The what and extra codes are not inspected, so every error leads to the same delayed
        // restart.
        new Handler(Looper.getMainLooper()).postDelayed(new PullStreamRetryTask(this), 1000);
    }

    @Override
    public void onPrepared() {
        LogUtil.i(TAG, "~ bjy media player prepared ~ video size: " + player.getVideoWidth() + "x" + player.getVideoHeight());
        if (adapter.mRtcEventObserver != null) {
            // Both notifications use session type 0 for this player.
            adapter.mRtcEventObserver.onRemoteVideoAvailable(uid, 0);
            adapter.mRtcEventObserver.onFirstFrameAvailable(uid, 0);
        }
    }
}
