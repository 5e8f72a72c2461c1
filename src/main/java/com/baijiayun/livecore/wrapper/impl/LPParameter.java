package com.baijiayun.livecore.wrapper.impl;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/** A stream of values that the engines' events set, from any thread; a slow reader gets the latest. */
class LPParameter<T> {
    /**
     * Serialized, so engine threads may call setParameter at the same time.
     */
    private final FlowableProcessor<T> processor = PublishProcessor.<T>create().toSerialized();

    void setParameter(T value) {
        processor.onNext(value);
    }

    Flowable<T> getFlowable() {
        // Nothing is replayed: a new reader sees only later values.
        return processor.onBackpressureLatest();
    }
}
