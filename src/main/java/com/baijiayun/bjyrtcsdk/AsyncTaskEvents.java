package com.baijiayun.bjyrtcsdk;

/**
 * The outcome of an asynchronous request, such as a publish or an unpublish.
 */
public interface AsyncTaskEvents {
    /**
     * Called when the request succeeds; onError when it fails.
     */
    void onFinished();

    void onError();
}
