package com.baijiayun.bjyrtcsdk.Peer;

/**
 * Sets the publisher's observer on the player's executor, in order with the publisher's work.
 */
class AddObserverTask implements Runnable {
    final Publisher publisher;
    final PublisherObserver observer;

    AddObserverTask(Publisher publisher, PublisherObserver observer) {
        this.publisher = publisher;
        this.observer = observer;
    }

    @Override
    public void run() {
        // Assigned on the executor, so tasks queued before this one still see the previous
        // observer.
        publisher.mObserver = observer;
    }
}
