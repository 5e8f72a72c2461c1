package com.baijiahulian.common.networkv2;

/**
 * A progress callback for the bytes read from a response, where other progress callbacks are told
 * of the bytes of a request body sent.
 */
public interface BJDownloadCallback extends BJProgressCallback {
}
