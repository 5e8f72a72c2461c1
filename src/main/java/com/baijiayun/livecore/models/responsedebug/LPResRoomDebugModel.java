/*
 * Wraps one Gson JsonObject in data, left unparsed into typed fields.
 */
package com.baijiayun.livecore.models.responsedebug;

import com.google.gson.JsonObject;

public class LPResRoomDebugModel {
    public JsonObject data;
}
