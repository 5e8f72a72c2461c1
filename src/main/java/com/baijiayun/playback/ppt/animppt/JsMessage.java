package com.baijiayun.playback.ppt.animppt;

import com.google.gson.JsonObject;

/** A message to the page's bridge: its name and data. */
public class JsMessage {
    /**
     * Serialized with Gson as {"name": ..., "data": {...}}; with Gson's default settings a null
     * data is left out of the JSON.
     */
    public String name;
    public JsonObject data;
}
