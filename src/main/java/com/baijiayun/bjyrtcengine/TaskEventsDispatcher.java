package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcengine.Task.TaskEvents;
import com.baijiayun.bjyrtcsdk.AsyncTaskEvents;

/**
 * Dispatches async task callbacks to TaskEvents. Both methods do nothing if no events object was
 * supplied.
 */
class TaskEventsDispatcher implements AsyncTaskEvents {
    final BJYRtcAdapter adapter;
    final TaskEvents events;

    TaskEventsDispatcher(BJYRtcAdapter ownerClass, TaskEvents eventsIn) {
        adapter = ownerClass;
        events = eventsIn;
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
