package com.baijiayun.bjyrtcengine.Task;

/**
 * How one of the adapter's queued steps ended.
 */
public interface TaskEvents {
    /**
     * Ends the step just as onFinished does: the queue moves on either way.
     */
    void onError();

    void onFinished();
}
