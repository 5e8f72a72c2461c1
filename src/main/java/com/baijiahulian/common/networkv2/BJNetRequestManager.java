package com.baijiahulian.common.networkv2;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the calls of the network layer. Its client keeps cookies per host in the network client's
 * cache and reports upload and download progress to the callback registered under a call's tag.
 */
public class BJNetRequestManager {
    /**
     * Synchronized because entries are added on the caller's thread and removed on network
     * threads.
     */
    final Map<Object, BJProgressCallback> mProgressCallbacks = Collections.synchronizedMap(new HashMap<>());
    final OkHttpClient okHttpClient;

    public BJNetRequestManager(BJNetworkClient client) {
        // Application interceptors run in the order they are added, and each wraps the ones added
        // after it.
        okHttpClient = new OkHttpClient.Builder()
                .cookieJar(new PersistentCookieJar(client))
                .addInterceptor(new UploadProgressInterceptor(this))
                .addInterceptor(new DownloadProgressInterceptor(this))
                .addInterceptor(new HttpLoggingInterceptor(new LogcatLogger()).setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build();
    }

    /**
     * A header given here replaces any earlier header with the same name. A null map adds none.
     */
    public BJNetCall newPostCall(String url, BJRequestBody body, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url).post(body.requestBody);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return new BJNetCall(this, builder, null);
    }

    /**
     * The caller streams the response body into target itself; the callback, if any, is told
     * of the bytes read.
     */
    public BJNetCall newDownloadCall(String url, File target, BJDownloadCallback callback) {
        return new BJNetCall(this, new Request.Builder().url(url), callback);
    }

    /**
     * tag must not be null. Queued calls and running calls are both matched with equals. A
     * cancelled async call removes its own progress entry in onFailure.
     */
    public void cancelCalls(Object tag) {
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
