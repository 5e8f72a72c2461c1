/*
 * JSON helpers built on one shared Gson instance: they parse text into a class or a JsonObject and
 * serialize objects back.
 */
package com.baijiayun.playback.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class PBJsonUtils {
    public static final Gson gson = new Gson();

    public static <T> T parseString(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static JsonObject toJsonObject(String json) {
        // Malformed text throws, and valid JSON that is not an object, such as an array, throws
        // too.
        return JsonParser.parseString(json).getAsJsonObject();
    }

    public static JsonObject toJsonObject(Object object) {
        // The object must serialize to a JSON object, so a string or a number here throws.
        return gson.toJsonTree(object).getAsJsonObject();
    }

    public static String toString(Object object) {
        return gson.toJson(object);
    }
}
