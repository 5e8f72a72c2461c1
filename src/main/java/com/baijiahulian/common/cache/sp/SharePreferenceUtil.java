/*
 * Reads and writes string values in one private SharedPreferences file, opened once in the
 * constructor; writes use apply, so they reach the disk in the background.
 */
package com.baijiahulian.common.cache.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
    private final SharedPreferences preferences;

    public SharePreferenceUtil(Context context) {
        preferences = context.getSharedPreferences("bj_share_preference", Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
