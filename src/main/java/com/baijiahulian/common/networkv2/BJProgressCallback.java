/*
 * Receives progress as the bytes done so far against the expected total.
 */
package com.baijiahulian.common.networkv2;

public interface BJProgressCallback {
    void onProgress(long done, long total);
}
