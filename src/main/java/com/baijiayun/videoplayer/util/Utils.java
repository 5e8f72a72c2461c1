/*
 * Static helpers: init keeps the application context, isEmptyList treats null as empty, and
 * encodeHeadInfo escapes characters that are not printable ASCII.
 */
package com.baijiayun.videoplayer.util;

import android.app.Application;
import android.content.Context;

import java.util.List;

public class Utils {
    private static Context appContext;

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * HTTP headers take printable ASCII only: other characters are written as \\uXXXX.
     */
    public static String encodeHeadInfo(String headInfo) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < headInfo.length(); i++) {
            char c = headInfo.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
