package com.baijiayun.livecore.utils;

import com.baijiayun.livecore.context.LPError;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its tasks one after another. Each task ends by calling finish, with an error or null;
 * the listener is then asked whether to pause. A paused queue goes on when retry() runs the
 * same task again; stop() ends the queue for good.
 */
public class LPSDKTaskQueue {

    public interface LPTaskQueueListener {
        boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue queue, TaskItem currentTaskItem);

        void onTaskQueueFinished(LPSDKTaskQueue queue);

        void onTaskQueueShouldStart(LPSDKTaskQueue queue);
    }

    public abstract static class TaskItem {
        /**
         * Set by addTask. finish needs it, so a task must be added to a queue before it runs.
         */
        private LPSDKTaskQueue queue;
        private LPError error;

        /** Does the task's work; ends, now or later, with finish. */
        protected abstract void run();

        protected void finish(LPError error) {
            this.error = error;
            queue.onTaskFinished(this);
        }

        public LPError getError() {
            return error;
        }

        public String getTaskName() {
            return getClass().getSimpleName();
        }
    }

    private final List<TaskItem> tasks = new ArrayList<>();
    private final LPTaskQueueListener listener;
    /**
     * -1 until start, so retry is only meaningful after start.
     */
    private int current = -1;
    private boolean stopped;

    public LPSDKTaskQueue(LPTaskQueueListener listener) {
        this.listener = listener;
    }

    public LPSDKTaskQueue addTask(TaskItem task) {
        // A task added to a second queue reports only to that queue.
        task.queue = this;
        tasks.add(task);
        return this;
    }

    public void start() {
        // The listener hears this before the first task runs.
        listener.onTaskQueueShouldStart(this);
        runTask(0);
    }

    public void retry() {
        runTask(current);
    }

    public void stop() {
        // Later finishes and runs are ignored; a task already running is not interrupted.
        stopped = true;
    }

    public int getIndexOfTask(TaskItem task) {
        return tasks.indexOf(task);
    }

    public int getTaskCount() {
        return tasks.size();
    }

    private void runTask(int index) {
        if (stopped) {
            return;
        }
        // An empty queue reaches this at once.
        if (index >= tasks.size()) {
            listener.onTaskQueueFinished(this);
            return;
        }
        current = index;
        TaskItem task = tasks.get(index);
        // Cleared so that a retried task does not keep its last error.
        task.error = null;
        // A task that calls finish inside run starts the next task before run returns.
        task.run();
    }

    private void onTaskFinished(TaskItem task) {
        // A finish from a task that is no longer current is ignored. When the listener asks to
        // pause, the queue waits on this task until retry.
        if (stopped || task != tasks.get(current) || listener.areYouNeedPauseTheTaskQueue(this, task)) {
            return;
        }
        runTask(current + 1);
    }
}
