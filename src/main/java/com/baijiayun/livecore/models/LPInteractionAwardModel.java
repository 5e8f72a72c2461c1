package com.baijiayun.livecore.models;

import java.util.Map;

public class LPInteractionAwardModel {
    /** Number of the user awarded. */
    public String to;
    public Map<String, LPAwardUserInfo> userInfos;
}
