package com.baijiahulian.common.networkv2;

import java.io.IOException;

import k.D;
import k.l_2;

class DownloadProgressSource extends l_2 {
    final BJProgressResponseBody responseBody;

    DownloadProgressSource(BJProgressResponseBody progressResponseBody, D delegate) {
        super(delegate);
        this.responseBody = progressResponseBody;
    }

    @Override
    public long c(k.g_2 sink, long byteCount) throws IOException {
        long bytesRead = super.c(sink, byteCount);
        responseBody.progress += bytesRead;
        // A negative count marks end of stream, so no progress is reported for it.
        if (bytesRead >= 0)
            responseBody.mDownloadCallback.onProgress(responseBody.progress, responseBody.contentLength);
        return bytesRead;
    }
}
