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
        // A negative count marks end of stream, so it adds nothing and no progress is reported
        // for it.
        responseBody.progress += bytesRead != -1 ? bytesRead : 0;
        if (bytesRead >= 0)
            responseBody.mDownloadCallback.onProgress(responseBody.progress, responseBody.contentLength);
        return bytesRead;
    }
}
