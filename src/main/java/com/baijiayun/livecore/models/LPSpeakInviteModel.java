package com.baijiayun.livecore.models;

public class LPSpeakInviteModel {
    /** 1 invites on to the stage, 0 takes the invitation back. */
    public int status;
    public LPUserModel from;
}
