/*
 * Names each new thread "AsyncTask #n", with n counting up from 1 atomically across every thread
 * this factory creates.
 */
package com.baijiayun.playback.dataloader;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class AsyncTaskThreadFactory implements ThreadFactory {
    private final AtomicInteger mCount = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "AsyncTask #" + this.mCount.getAndIncrement());
    }
}
