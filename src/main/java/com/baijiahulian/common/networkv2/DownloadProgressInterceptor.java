package com.baijiahulian.common.networkv2;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

class DownloadProgressInterceptor implements Interceptor {

    final BJNetRequestManager requestManager;

    DownloadProgressInterceptor(BJNetRequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Callbacks are looked up by the tag of the request. A request with no registered
        // callback gets its response back unchanged.
        BJProgressCallback callback = requestManager.mProgressCallbacks.get(chain.request().tag());
        if (callback == null)
            return response;

        // Only a download callback gets a progress-reporting body. Any other callback type leaves
        // the response as it is.
        if (callback instanceof BJDownloadCallback) {
            Response.Builder builder = response.newBuilder();
            builder.body(new BJProgressResponseBody(response.body(), response.headers(), callback));
            return builder.build();
        }

        return response;
    }
}
