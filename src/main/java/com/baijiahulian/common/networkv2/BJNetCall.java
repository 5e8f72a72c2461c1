/*
 * Turns a prepared request builder into an OkHttp call on the manager's client, run either on the
 * caller's thread or on the client's threads. The tag given at run time goes onto the request, so
 * cancelCalls can find the call. The same tag keys the manager's shared progress map, which the
 * progress interceptors read. The entry is removed once the call ends, whether it succeeds or
 * fails.
 */
package com.baijiahulian.common.networkv2;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * One request, made when it is executed with the caller's tag. A progress callback, given here or
 * as the callback of executeAsync, is registered under that tag while the call runs.
 */
public class BJNetCall {
    private final BJNetRequestManager manager;
    private final Request.Builder builder;
    private final BJProgressCallback progressCallback;

    BJNetCall(BJNetRequestManager manager, Request.Builder builder, BJProgressCallback progressCallback) {
        this.manager = manager;
        this.builder = builder;
        this.progressCallback = progressCallback;
    }

    private Call newCall(Object tag, BJProgressCallback callback) {
        if (callback != null) {
            // A second call with the same tag replaces the earlier callback; a null callback
            // leaves any earlier entry in place.
            manager.mProgressCallbacks.put(tag, callback);
        }
        return manager.okHttpClient.newCall(builder.tag(tag).build());
    }

    public BJResponse executeSync(Object tag) throws IOException {
        try {
            return new BJResponse(newCall(tag, progressCallback).execute());
        } finally {
            // This runs even when execute throws, so the shared map never keeps an entry for a
            // finished call.
            manager.mProgressCallbacks.remove(tag);
        }
    }

    public void executeAsync(final Object tag, final BJNetCallback callback) {
        BJProgressCallback progress = callback instanceof BJProgressCallback ? (BJProgressCallback) callback : progressCallback;
        newCall(tag, progress).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The entry is removed before the caller is told, on success and on failure alike.
                manager.mProgressCallbacks.remove(tag);
                callback.onFailure(new HttpException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                manager.mProgressCallbacks.remove(tag);
                callback.onResponse(new BJResponse(response));
            }
        });
    }
}
