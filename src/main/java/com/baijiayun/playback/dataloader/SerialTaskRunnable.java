/*
 * Wraps a command for BJAsyncTask.SerialExecutor and calls scheduler.scheduleNext after it
 * finishes, even when it throws, so the scheduler moves on after a failure too.
 */
package com.baijiayun.playback.dataloader;

class SerialTaskRunnable implements Runnable {
    final Runnable command;
    final BJAsyncTask.SerialExecutor scheduler;

    SerialTaskRunnable(BJAsyncTask.SerialExecutor scheduler, Runnable command) {
        this.scheduler = scheduler;
        this.command = command;
    }

    @Override
    public void run() {
        try {
            this.command.run();
        } finally {
            this.scheduler.scheduleNext();
        }

    }
}
