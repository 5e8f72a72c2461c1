/*
 * Runnable that calls enableLocalVideo(true) on the owning AgoraAdapter's engine, and skips the
 * call while that engine is null.
 */
package com.baijiayun.bjyrtcengine;

class LocalVideoEnabler implements Runnable {

    LocalVideoEnabler(AgoraAdapter ownerClass) {
        adapter = ownerClass;
    }

    final AgoraAdapter adapter;

    @Override
    public void run() {
        if (adapter.mAgoraEngine != null)
            adapter.mAgoraEngine.enableLocalVideo(true);
    }
}
