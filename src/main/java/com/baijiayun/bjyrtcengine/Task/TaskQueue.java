package com.baijiayun.bjyrtcengine.Task;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * Runs asynchronous steps one at a time, in the order they were added: each starts on the main
 * thread once the one before it has told its TaskEvents how it ended.
 */
public class TaskQueue {

    public interface Task {
        void run(TaskEvents events);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Each entry: the name, then the Task; the first one runs. */
    private final LinkedList<Object[]> mTasks = new LinkedList<>();

    public synchronized void addTask(String name, Task task) {
        mTasks.add(new Object[]{name, task});
        // Only a first step is posted here; later ones start from end(). After clear, a new step
        // starts at once, even if a dropped one still runs.
        if (mTasks.size() == 1) {
            mHandler.post(this::runFirst);
        }
    }

    /** Whether a step of that name waits or runs. */
    public synchronized boolean containsTask(String name) {
        for (Object[] task : mTasks) {
            if (task[0].equals(name)) return true;
        }
        return false;
    }

    /** Drops the steps, the running one too: its outcome no longer starts another. */
    public synchronized void clear() {
        mTasks.clear();
    }

    private void runFirst() {
        Object[] task;
        synchronized (this) {
            task = mTasks.peek();
        }
        if (task == null) {
            return;
        }
        ((Task) task[1]).run(new TaskEvents() {
            @Override
            public void onError() {
                end(task);
            }

            @Override
            public void onFinished() {
                end(task);
            }
        });
    }

    private synchronized void end(Object[] task) {
        // A step dropped by clear, or one that calls back a second time, no longer heads the queue
        // and is ignored.
        if (mTasks.peek() == task) {
            mTasks.poll();
            // Posted rather than called, so the next step starts on the main thread after this
            // callback returns.
            if (!mTasks.isEmpty()) mHandler.post(this::runFirst);
        }
    }
}
