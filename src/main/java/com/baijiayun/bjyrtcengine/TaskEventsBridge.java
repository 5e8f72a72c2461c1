package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcengine.Task.TaskEvents;
import com.baijiayun.bjyrtcsdk.AsyncTaskEvents;

/**
 * Passes task completion and errors on to TaskEvents. A null events object turns both calls into
 * no-ops.
 */
class TaskEventsBridge implements AsyncTaskEvents {
	final BJYRtcAdapter adapter;
	final TaskEvents events;
	TaskEventsBridge(BJYRtcAdapter ownerClass, TaskEvents eventsIn) {
		adapter = ownerClass;
		events = eventsIn;
	}

	@Override
	public void onError() {
		if (events!=null)
			events.onError();
	}

	@Override
	public void onFinished() {
		if (events!=null)
			events.onFinished();
	}
}
