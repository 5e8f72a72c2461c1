/*
 * Checks that the SDK task queue runs its tasks in the order they were added, asks its listener
 * after each one whether to pause, and retries the paused task. Each Step logs its run and
 * finishes with an error for a set number of runs. The Listener logs the position, the count and
 * the outcome, and pauses on any error, so each test compares one log of the whole run.
 */
package com.baijiayun.livecore.utils;

import static org.junit.Assert.*;

import com.baijiayun.livecore.context.LPError;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LPSDKTaskQueueTest {

    private final List<String> log = new ArrayList<>();

    /** Fails as often as it is told to, then succeeds. */
    class Step extends LPSDKTaskQueue.TaskItem {
        final String name;
        int failures;

        Step(String name, int failures) {
            this.name = name;
            this.failures = failures;
        }

        @Override
        protected void run() {
            log.add("run " + name);
            // The post-decrement tests the old count. A Step made with 1 fails on its first run,
            // which leaves 0, and succeeds on the next run because 0 > 0 is false.
            finish(failures-- > 0 ? new LPError(-1, name + " failed") : null);
        }
    }

    class Listener implements LPSDKTaskQueue.LPTaskQueueListener {
        @Override
        public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue queue, LPSDKTaskQueue.TaskItem item) {
            // Positions are logged one-based, so the second of three tasks shows as "2/3".
            log.add((queue.getIndexOfTask(item) + 1) + "/" + queue.getTaskCount() + (item.getError() == null ? " ok" : " error"));
            // Returning true pauses the queue, and it is returned exactly when the task finished
            // with an error.
            return item.getError() != null;
        }

        @Override
        public void onTaskQueueFinished(LPSDKTaskQueue queue) {
            log.add("finished");
        }

        @Override
        public void onTaskQueueShouldStart(LPSDKTaskQueue queue) {
            log.add("start");
        }
    }

    @Test
    public void runsInOrderPausesOnErrorAndRetriesThePausedTask() {
        LPSDKTaskQueue queue = new LPSDKTaskQueue(new Listener());
        queue.addTask(new Step("login", 0)).addTask(new Step("enter", 1)).addTask(new Step("media", 0));

        queue.start();
        assertEquals(List.of("start", "run login", "1/3 ok", "run enter", "2/3 error"), log);

        log.clear();
        // retry reruns the paused "enter" step, which now succeeds, and the queue goes on to
        // "media" and then finishes.
        queue.retry();
        assertEquals(List.of("run enter", "2/3 ok", "run media", "3/3 ok", "finished"), log);
    }

    @Test
    public void stopEndsTheQueue() {
        LPSDKTaskQueue queue = new LPSDKTaskQueue(new Listener());
        queue.addTask(new Step("login", 1)).addTask(new Step("enter", 0));

        queue.start();
        // After stop, the retry adds nothing to the log, so the failed login is not run again.
        queue.stop();
        queue.retry();
        assertEquals(List.of("start", "run login", "1/2 error"), log);
    }
}
