/*
 * Passes stream switch counts and video freeze events from the stats collector on to the
 * subscriber's observer, and drops them when no observer is set. Media changes are ignored.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Stream.StreamQualityEvents;

class QualityEventForwarder implements StreamQualityEvents {
    final WebRtcLogStarter webRtcLogStarter;

    QualityEventForwarder(WebRtcLogStarter webRtcLogStarter) {
        this.webRtcLogStarter = webRtcLogStarter;
    }

    @Override
    public void onMediaChanged(boolean audio, boolean video) {
    }

    @Override
    public void onSetSwitchCount(int count, String streamId) {
        if (this.webRtcLogStarter.readyTask.subscriberCallbacks.subscriber.mObserver != null) {
            this.webRtcLogStarter.readyTask.subscriberCallbacks.subscriber.mObserver.onSetSwitchCount(count, streamId);
        }
    }

    @Override
    public void onVideoFreeze(String streamId, String userId) {
        if (this.webRtcLogStarter.readyTask.subscriberCallbacks.subscriber.mObserver != null) {
            this.webRtcLogStarter.readyTask.subscriberCallbacks.subscriber.mObserver.onVideoFreeze(streamId, userId);
        }
    }
}
