/*
 * Holds a shared cached thread pool and SerialExecutor, which feeds it from a queue. execute wraps
 * each command and queues it, and starts the queue only when no task is active. scheduleNext moves
 * the next wrapped task into the pool, and leaves active null once the queue is empty.
 */
package com.baijiayun.playback.dataloader;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The loaders' background threads: tasks run one after another on a pool of AsyncTask threads. */
class BJAsyncTask {
    static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(new AsyncTaskThreadFactory());

    static class SerialExecutor implements Executor {
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        private Runnable active;

        @Override
        public synchronized void execute(Runnable command) {
            tasks.offer(new SerialTaskRunnable(this, command));
            if (active == null) {
                scheduleNext();
            }
        }

        synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }
}
