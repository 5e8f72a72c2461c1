package com.baijiayun.bjyrtcsdk.Util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and reads the JSON-RPC 2.0 frames of the signalling server. A request carries the
 * payload's fields in params, with the sender's userId, its roomId and the token name of its
 * session as videoType; the server's notices carry the same videoType.
 */
public class JRPCUtil {
    private static final String TAG = "bjyrtc-JRPCUtil";

    /**
     * Returns null when the frame cannot be built.
     */
    public static JSONObject buildJRPC(int id, String method, JSONObject payload, String userId, String roomId, String type) {
        try {
            JSONObject params = new JSONObject();
            // The payload's fields are copied first. userId, roomId and videoType are put
            // afterwards and overwrite payload keys of the same names. A null payload yields
            // params holding only those three.
            if (payload != null) {
                for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, payload.get(key));
                }
            }
            params.put("userId", userId);
            params.put("roomId", roomId);
            params.put("videoType", type);
            // A JSONException ends the build and returns null.
            return new JSONObject().put("jsonrpc", "2.0").put("id", id).put("method", method).put("params", params);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    public static String getUID(JSONObject message) {
        // A numeric id comes back as text: 7 becomes "7". A missing id gives null.
        return message.optString("id", null);
    }

    public static String getMsgType(JSONObject message) {
        return message.optString("method", null);
    }

    public static String getVideoType(JSONObject message) {
        JSONObject params = message.optJSONObject("params");
        // Null when the frame has no params.
        return params == null ? null : params.optString("videoType", null);
    }

    public static JSONObject getArgsInNotify(JSONObject message) {
        return message.optJSONObject("params");
    }

    public static JSONObject getParamsInResponse(JSONObject message) {
        // Null for an error response or a notice, which carry no result.
        return message.optJSONObject("result");
    }

    /**
     * The user a subscribe or unsubscribe request was about.
     */
    public static String getUserID(JSONObject frame) {
        JSONObject params = frame.optJSONObject("params");
        // The user is read from params.feed, not from userId.
        return params == null ? null : params.optString("feed", null);
    }
}
