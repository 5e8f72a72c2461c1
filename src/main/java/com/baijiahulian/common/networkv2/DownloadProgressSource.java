package com.baijiahulian.common.networkv2;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

class DownloadProgressSource extends ForwardingSource {
    final BJProgressResponseBody responseBody;

    DownloadProgressSource(BJProgressResponseBody progressResponseBody, Source delegate) {
        super(delegate);
        this.responseBody = progressResponseBody;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        responseBody.progress += bytesRead;
        // A negative count marks end of stream, so no progress is reported for it.
        if (bytesRead >= 0)
            responseBody.mDownloadCallback.onProgress(responseBody.progress, responseBody.contentLength);
        return bytesRead;
    }
}
