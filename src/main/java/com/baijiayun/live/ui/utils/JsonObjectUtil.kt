package com.baijiayun.live.ui.utils

import com.google.gson.JsonObject

object JsonObjectUtil {
    /**
     * True when the object has no value under the key, or a JSON null.
     */
    @JvmStatic
    fun isJsonNull(jsonObject: JsonObject, key: String): Boolean {
        // has is checked first, because get returns null for a missing key.
        return !jsonObject.has(key) || jsonObject.get(key).isJsonNull
    }
}
