/*
 * A Gson model where each snake_case JSON key maps to a field through SerializedName, and the
 * speak state and link type are read as PBConstants enums.
 */
package com.baijiayun.playback.ppt.animppt;

import com.baijiayun.playback.context.PBConstants;
import com.google.gson.annotations.SerializedName;

/** The room server's answer to the page's login ("login_res"). */
public class LPResRoomLoginModel {
    @SerializedName("message_type")
    public String messageType;
    @SerializedName("class_id")
    public String classId;
    @SerializedName("user_id")
    public String userId;
    /**
     * Fields without SerializedName, such as timestamp, code and started, take the JSON key of the
     * same name.
     */
    public long timestamp;
    public int code;
    public boolean started;
    /**
     * Gson matches the enum by constant name or by the constant's own SerializedName, and a value
     * it cannot match is left null.
     */
    @SerializedName("speak_state")
    public PBConstants.LPSpeakState speakState;
    @SerializedName("user_count")
    public int userCount;
    @SerializedName("link_type")
    public PBConstants.LPLinkType linkType;
    @SerializedName("teacher_switchable")
    public int teacherSwitchable;
    @SerializedName("switch_class")
    public int switchClass;
    @SerializedName("agent_policy")
    public int agentPolicy;
    @SerializedName("agent_id")
    public String agentId;
    @SerializedName("accu_user_count")
    public int accuUserCount;
    @SerializedName("send_to")
    public String sendTo;
}
