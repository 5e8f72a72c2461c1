/*
 * Wraps the body of an outgoing request in BJProgressRequestBody when a progress callback is
 * registered under the request's tag, so upload progress can be reported while the body is
 * written. Requests with no callback, with a download callback, or with no body go through
 * unchanged.
 */
package com.baijiahulian.common.networkv2;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

class UploadProgressInterceptor implements Interceptor {
    final BJNetRequestManager requestManager;

    UploadProgressInterceptor(BJNetRequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        BJProgressCallback callback = requestManager.mProgressCallbacks.get(request.tag());
        if (callback == null)
            return chain.proceed(request);

        // Download callbacks are left to response-side handling, so they never receive upload
        // progress.
        if (callback instanceof BJDownloadCallback)
            return chain.proceed(request);

        // Requests without a body, such as GET, have nothing to measure and go through as they
        // are.
        if (request.body() != null) {
            BJProgressRequestBody body = new BJProgressRequestBody(request.body(), callback);
            Request.Builder builder = request.newBuilder();
            // The original HTTP method is kept, and only the body is swapped for the
            // progress-reporting wrapper.
            builder.method(request.method(), body);
            return chain.proceed(builder.build());
        }
        return chain.proceed(request);
    }
}
