package com.baijiayun.livecore.models;

public class LPAwardUserInfo {
    /** The awarded user's name, shown with the award. */
    public String name;
}
