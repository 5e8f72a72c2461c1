/*
 * Sends a batch of logs as an asynchronous JSON POST to the given URL and reports the outcome
 * through the callback it is given.
 */
package com.baijiayun.livecore.alilog;

import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJRequestBody;

/**
 * Posts a batch of logs, as JSON, to the log store.
 */
class AliYunLogServer {
    private final BJNetRequestManager requestManager = new BJNetRequestManager(new BJNetworkClient(null));

    void requestPost(String url, String json, BJNetCallback callback) {
        requestManager.newPostCall(url, BJRequestBody.createWithJson(json), null).executeAsync(this, callback);
    }
}
