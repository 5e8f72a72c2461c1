package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcengine.Task.TaskEvents;
import com.baijiayun.bjyrtcsdk.AsyncTaskEvents;

/**
 * Relays async task results to TaskEvents. It does nothing when events is null.
 */
class TaskEventsRelay implements AsyncTaskEvents {
	final BJYRtcAdapter adapter;
	final TaskEvents events;
	TaskEventsRelay(BJYRtcAdapter ownerClass, TaskEvents eventsIn) {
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
