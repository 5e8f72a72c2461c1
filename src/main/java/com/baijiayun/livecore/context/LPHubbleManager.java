package com.baijiayun.livecore.context;

import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the room's entering events, with the data gathered for them, through the remote log.
 */
public class LPHubbleManager {
    /**
     * Values are gathered by key until enterRoom sends them. A repeated key keeps its last value.
     */
    private final Map<String, String> enterRoomPayload = new HashMap<>();

    public void enterRoomPayloadPut(String key, String value) {
        enterRoomPayload.put(key, value);
    }

    public void enterRoom() {
        // The whole payload goes as one JSON object. It is not cleared, so a later call sends it
        // again.
        AliYunLogHelper.getInstance().addDebugLog("hubble enter_room " + new Gson().toJson(enterRoomPayload));
    }

    /**
     * type tells which launch steps failed: 0 the room server, 1 WebRTC, 2 media.
     */
    public void onUpLoadFail(int type, String code, String subCode, String message, int upLoss, int downLoss, int rtt, int jitter) {
        AliYunLogHelper.getInstance().addErrorLog("hubble enter_room_fail type=" + type + ", code=" + code + ", subCode=" + subCode
                + ", message=" + message + ", upLoss=" + upLoss + ", downLoss=" + downLoss + ", rtt=" + rtt + ", jitter=" + jitter);
    }
}
