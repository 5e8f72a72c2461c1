/*
 * A string key paired with an untyped Gson JsonElement value.
 */
package com.baijiayun.livecore.models;

import com.google.gson.JsonElement;

public class LPKVModel {
    public String key;
    public JsonElement value;
}
