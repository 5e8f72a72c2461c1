/*
 * Wraps a response body so that reading it goes through a DownloadProgressSource. That source is
 * given this body, so it can use the body's length, callback and progress field. The source is
 * built on first use and then reused.
 */
package com.baijiahulian.common.networkv2;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okio.BufferedSource;
import okio.Okio;

/**
 * A response body whose source tells the download callback of the bytes read so far.
 */
class BJProgressResponseBody extends ResponseBody {
    private final ResponseBody delegate;
    final long contentLength;
    final BJProgressCallback mDownloadCallback;
    long progress;
    private BufferedSource source;

    BJProgressResponseBody(ResponseBody delegate, Headers headers, BJProgressCallback callback) {
        this.delegate = delegate;
        // The length is read from the response headers rather than from the delegate body.
        this.contentLength = HttpHeaders.contentLength(headers);
        this.mDownloadCallback = callback;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public BufferedSource source() {
        // The source is cached so that every caller reads through the same buffer; a new buffer on
        // each call would lose bytes that were already read ahead.
        if (source == null) {
            source = Okio.buffer(new DownloadProgressSource(this, delegate.source()));
        }
        return source;
    }
}
