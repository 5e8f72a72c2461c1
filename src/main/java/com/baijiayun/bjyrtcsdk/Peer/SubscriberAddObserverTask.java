package com.baijiayun.bjyrtcsdk.Peer;

/**
 * Sets the subscriber's observer on the player's executor, in order with the subscriber's work.
 */
class SubscriberAddObserverTask implements Runnable {
    final Subscriber subscriber;
    final SubscriberObserver observer;

    SubscriberAddObserverTask(Subscriber subscriber, SubscriberObserver observer) {
        this.subscriber = subscriber;
        this.observer = observer;
    }

    @Override
    public void run() {
        // Assigned on the executor; tasks queued before this one still see the previous observer,
        // which may be null.
        subscriber.mObserver = observer;
    }
}
