package com.baijiahulian.common.networkv2;

import j.F;
import j.M;
import j.S;

import java.io.IOException;

class UploadProgressInterceptor implements F {
    final BJNetRequestManager requestManager;

    UploadProgressInterceptor(BJNetRequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public S intercept(F.a_2 chain) throws IOException {
        M request = chain.S();
        // This uses the same map and key as the download side, so one registration decides which
        // direction reports progress.
        BJProgressCallback callback = requestManager.mProgressCallbacks.get(request.g());
        if (callback == null)
            return chain.a(request);

        // Download callbacks are handled when the response arrives, so the request body is left
        // unwrapped for them.
        if (callback instanceof BJDownloadCallback)
            return chain.a(request);

        // A request without a body has nothing to measure and goes on unchanged.
        if (request.a() != null) {
            BJProgressRequestBody body = new BJProgressRequestBody(request.a(), callback);
            M.a_2 builder = request.f();
            builder.a(request.e(), body);
            return chain.a(builder.a());
        }
        return chain.a(request);
    }
}
