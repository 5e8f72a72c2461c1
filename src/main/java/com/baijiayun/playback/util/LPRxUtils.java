package com.baijiayun.playback.util;

import io.reactivex.ObservableEmitter;

/** The live SDK's Rx helpers, with the emitter error used by the playback loaders. */
public class LPRxUtils extends com.baijiayun.livecore.utils.LPRxUtils {

    /** An emitter already disposed (its subscriber gone) is not told. */
    public static <T> void onError(ObservableEmitter<T> emitter, Throwable throwable) {
        // RxJava hands an error sent to a disposed emitter to its global error handler instead of
        // dropping it.
        if (!emitter.isDisposed()) {
            emitter.onError(throwable);
        }
    }
}
