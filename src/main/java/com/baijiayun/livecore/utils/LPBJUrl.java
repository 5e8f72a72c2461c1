package com.baijiayun.livecore.utils;

import okhttp3.HttpUrl;

/**
 * A parsed URL; parse returns null for text that is not an http or https URL.
 */
public class LPBJUrl {
    private final HttpUrl url;

    /**
     * The constructor is private, so every instance comes from parse and holds a non-null url.
     */
    private LPBJUrl(HttpUrl url) {
        this.url = url;
    }

    public static LPBJUrl parse(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // Callers must check for null before calling getHost.
        return httpUrl == null ? null : new LPBJUrl(httpUrl);
    }

    public String getHost() {
        return url.host();
    }
}
