package com.baijiahulian.common.networkv2;

import j.F;
import j.S;

import java.io.IOException;

class DownloadProgressInterceptor implements F {

    final BJNetRequestManager requestManager;

    DownloadProgressInterceptor(BJNetRequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public S intercept(F.a_2 chain) throws IOException {
        S response = chain.a(chain.S());
        // Callbacks are looked up by the g() value of the request. A request with no registered
        // callback gets its response back unchanged.
        BJProgressCallback callback = requestManager.mProgressCallbacks.get(chain.S().g());
        if (callback == null)
            return response;

        // Only a download callback gets a progress-reporting body. Any other callback type leaves
        // the response as it is.
        if (callback instanceof BJDownloadCallback) {
            S.a_2 builder = response.v();
            builder.a(new BJProgressResponseBody(response.a(), response.f(), callback));
            return builder.a();
        }

        return response;
    }
}
