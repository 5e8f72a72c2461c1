package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Stream.StreamQualityEvents;

/**
 * Relays quality events from the stats collector to the subscriber's observer.
 */
class QualityEventForwarder implements StreamQualityEvents {
    final WebRtcLogStarter webRtcLogStarter;

    QualityEventForwarder(WebRtcLogStarter webRtcLogStarter) {
        this.webRtcLogStarter = webRtcLogStarter;
    }

    @Override
    public void onMediaChanged(boolean z, boolean z2) {
    }

    @Override
    public void onSetSwitchCount(int i, String str) {
        // Observer may be unset; events are then dropped.
        if (this.webRtcLogStarter.readyTask.subscriberCallbacks.subscriber.mObserver != null) {
            this.webRtcLogStarter.readyTask.subscriberCallbacks.subscriber.mObserver.onSetSwitchCount(i, str);
        }
    }

    @Override
    public void onVideoFreeze(String str, String str2) {
        if (this.webRtcLogStarter.readyTask.subscriberCallbacks.subscriber.mObserver != null) {
            this.webRtcLogStarter.readyTask.subscriberCallbacks.subscriber.mObserver.onVideoFreeze(str, str2);
        }
    }
}
