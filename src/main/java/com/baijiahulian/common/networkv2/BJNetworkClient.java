package com.baijiahulian.common.networkv2;

import java.io.File;

/**
 * Settings of the network layer that outlive one request manager: the folder that keeps each
 * host's cookies, or none when cookies are not to be kept.
 */
public class BJNetworkClient {
    final BJDiskCache mCookieCache;

    public BJNetworkClient(File cookieCacheDir) {
        // When a folder is given, it is created at once if it is missing.
        mCookieCache = cookieCacheDir == null ? null : new BJDiskCache(cookieCacheDir);
    }
}
