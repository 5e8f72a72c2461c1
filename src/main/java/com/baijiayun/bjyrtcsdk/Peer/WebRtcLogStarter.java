/*
 * Creates the subscriber's BJYRtcStats collector for its connection and stream, then starts it.
 * The optional stats reporter and the default checks for mStreamParams are attached before
 * start(). The QualityEventForwarder that relays quality events to the observer is added after
 * start().
 */
package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Common.BJYRtcStats;

class WebRtcLogStarter implements Runnable {
    final StreamReadyTask readyTask;

    WebRtcLogStarter(StreamReadyTask streamReadyTask) {
        this.readyTask = streamReadyTask;
    }

    @Override
    public void run() {
        Subscriber subscriber = this.readyTask.subscriberCallbacks.subscriber;
        // Holds the subscriber's lock, as close() does on the caller's thread: a subscriber closed
        // meanwhile has no connection left and gets no stats.
        synchronized (subscriber) {
            if (subscriber.mPeerConnection == null) {
                return;
            }
            subscriber.mWebRTCLog = new BJYRtcStats(subscriber.mPeerConnection, Peer.Role.Subscriber, subscriber.mStream, this.readyTask.subscriberCallbacks.subscriber.mWebRTCLogObserver, this.readyTask.subscriberCallbacks.subscriber.mPeerParams.enableQualityMonitor, this.readyTask.subscriberCallbacks.subscriber.mSFUSessionOptions, this.readyTask.subscriberCallbacks.subscriber.mLivePlayer.getExecutor(), this.readyTask.subscriberCallbacks.subscriber.mLivePlayer.getContext());
            // The flag is read once here, so turning on stats reporting later does not attach the
            // reporter to this collector.
            if (subscriber.mEnableStatsReport) {
                subscriber.mWebRTCLog.setStatsReporter(subscriber.mStatsReporter);
            }
            subscriber.mWebRTCLog.addDefaultCheck(subscriber.mStreamParams);
            this.readyTask.subscriberCallbacks.subscriber.mWebRTCLog.start();
            this.readyTask.subscriberCallbacks.subscriber.mWebRTCLog.addObserver(new QualityEventForwarder(this));
        }
    }
}
