/*
 * Wraps a raw Gson JsonObject payload in its single data field.
 */
package com.baijiayun.livecore.models;

import com.google.gson.JsonObject;

public class LPJsonModel {
    public JsonObject data;
}
