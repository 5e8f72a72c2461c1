/*
 * requestStart must come before execute or requestStop: it starts the thread and blocks until run
 * has made the Handler that both of them post through.
 */
package com.baijiayun.bjyrtcsdk.Util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * Runs its tasks one after another on a thread of its own with a Looper.
 */
public class LooperExecutor extends Thread implements Executor {

    private final CountDownLatch ready = new CountDownLatch(1);
    private Handler handler;

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper());
        // Counted down only after handler is assigned, so a caller released from the wait sees it
        // set.
        ready.countDown();
        Looper.loop();
    }

    public void requestStart() {
        start();
        try {
            ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void requestStop() {
        handler.post(new LooperQuitTask(this));
    }

    @Override
    public void execute(Runnable command) {
        // A task sent from the loop thread itself runs at once, ahead of any tasks already queued.
        if (Thread.currentThread() == this) {
            command.run();
        } else {
            handler.post(command);
        }
    }
}
