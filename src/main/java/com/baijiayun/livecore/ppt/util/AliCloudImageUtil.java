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
        return url + (url.contains("?") ? "&" : "?") + "x-oss-process=image/resize," + mode + ",w_" + width + ",h_" + height;
    }
}
