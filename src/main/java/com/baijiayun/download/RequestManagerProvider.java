/*
 * Creates the BJNetRequestManager on the first call and returns that same instance afterwards; the
 * synchronized getter keeps two threads from each creating one.
 */
package com.baijiayun.download;

import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;

/**
 * The SDK's one HTTP request manager.
 */
public class RequestManagerProvider {
    private static BJNetRequestManager requestManager;

    public static synchronized BJNetRequestManager getRequestManager() {
        if (requestManager == null) {
            requestManager = new BJNetRequestManager(new BJNetworkClient(null));
        }
        return requestManager;
    }
}
