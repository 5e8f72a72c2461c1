/*
 * Counts the given latch down by one when run, releasing any thread awaiting it once this task has
 * executed on whatever thread runs it.
 */
package com.baijiayun.bjyrtcsdk;

import java.util.concurrent.CountDownLatch;

/**
 * Releases the waiting latch when run
 */
class TextureViewRendererCountDownTask implements Runnable {

    final TextureViewRenderer renderer;
    final CountDownLatch latch;

    TextureViewRendererCountDownTask(TextureViewRenderer renderer, CountDownLatch latch) {
        this.renderer = renderer;
        this.latch = latch;
    }

    @Override
    public void run() {
        latch.countDown();
    }
}
