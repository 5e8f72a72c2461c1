package com.baijiayun.livecore.ppt.util;

import android.text.TextUtils;

/** Addresses of pictures on the object store, with the store's image processing asked for. */
public class AliCloudImageUtil {
    /**
     * The picture resized by mode (for example m_lfit: fit within width by height, keeping its
     * shape). An empty url is returned as it is.
     */
    public static String getScaledUrl(String url, String mode, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // A url with a query gets &, otherwise ?. For example, a.jpg with m_lfit, 200 and 100
        // gives a.jpg?x-oss-process=image/resize,m_lfit,w_200,h_100.
        return url + (url.contains("?") ? "&" : "?") + "x-oss-process=image/resize," + mode + ",w_" + width + ",h_" + height;
    }

    /** The picture cut to a circle of this radius. */
    public static String getRoundedAvatarUrl(String url, int radius) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "x-oss-process=image/circle,r_" + radius;
    }

    /** The picture filled into width by height, then cut to a circle of this radius. */
    public static String getCropRoundedAvatarUrl(String url, int width, int height, int radius) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Both steps share one x-oss-process value, joined by a slash, so the resize comes before
        // the circle.
        return getScaledUrl(url, "m_fill", width, height) + "/circle,r_" + radius;
    }
}
