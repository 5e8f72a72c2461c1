/*
 * Wraps a request body so that writing it reports progress. The delegate writes into a buffered
 * sink laid over a forwarding sink, which counts each chunk as it passes it on to the network
 * sink.
 */
package com.baijiahulian.common.networkv2;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import java.io.IOException;

/**
 * Tells its callback of each part of the delegate's bytes written to the network.
 */
public class BJProgressRequestBody extends RequestBody {
    private final RequestBody delegate;
    private final BJProgressCallback callback;

    public BJProgressRequestBody(RequestBody delegate, BJProgressCallback callback) {
        this.delegate = delegate;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The total comes from the delegate and is -1 when the length is unknown; it is passed on
        // as it is.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // For example, chunks of 8192, 8192 and 3616 bytes of a 20000-byte body report
                // 8192, 16384 and then 20000 done.
                callback.onProgress(written, total);
            }
        });
        delegate.writeTo(counting);
        // Without this flush, bytes still held in the counting buffer would neither reach the
        // network sink nor be reported.
        counting.flush();
    }
}
