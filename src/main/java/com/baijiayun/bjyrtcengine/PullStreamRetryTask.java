/*
 * Restarts a failed pulled stream for the owner's uid by calling stopOrRestartAvStream first with
 * true and then with false, in that order.
 */
package com.baijiayun.bjyrtcengine;

import android.util.Log;

class PullStreamRetryTask implements Runnable {

    private static final String TAG = "bjyrtc-BaseAdapter";

    final MediaPlayerObserver owner;

    PullStreamRetryTask(MediaPlayerObserver ownerClass) {
        owner = ownerClass;
    }

    @Override
    public void run() {
        Log.w(TAG, "pull stream error, auto close and pull again");
        owner.adapter.stopOrRestartAvStream(true, owner.uid);
        owner.adapter.stopOrRestartAvStream(false, owner.uid );
    }
}
