/*
 * Holds a reason text, a mediaDevice boolean and the from LPUserModel.
 */
package com.baijiayun.livecore.models;

public class LPSpeakInviteConfirmModel {
    public String reason;
    public boolean mediaDevice;
    public LPUserModel from;
}
