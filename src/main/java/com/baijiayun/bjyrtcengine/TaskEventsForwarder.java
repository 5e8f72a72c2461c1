/*
 * Forwards SDK async task completion and failure to a TaskEvents listener, and does nothing for
 * either event when that listener is null.
 */
package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcengine.Task.TaskEvents;
import com.baijiayun.bjyrtcsdk.AsyncTaskEvents;

class TaskEventsForwarder implements AsyncTaskEvents {

    final BJYRtcAdapter adapter;
    final TaskEvents events;

    TaskEventsForwarder(BJYRtcAdapter ownerClass, TaskEvents events) {
        adapter = ownerClass;
        this.events = events;
    }

    @Override
    public void onError() {
        if (events != null)
            events.onError();
    }

    @Override
    public void onFinished() {
        if (events != null)
            events.onFinished();
    }
}
