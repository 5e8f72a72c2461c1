package com.baijiayun.bjyrtcsdk.Common;

/**
 * The kinds of session and the token names that key the sessions and their observers.
 */
public class Enums {

    public enum BJYSessionType {
        BJY_SESSION_CAMERA_MASTER,
        BJY_SESSION_SCREEN_SHARE
    }

    public enum LogReportType {
        LOG_TYPE_DYNAMIC
    }

    /**
     * One token name for each session type, in the order of BJYSessionType.
     */
    public static final String[] BJYTokenNameGroup = {"token", "screen_token"};

    public static String SessionTypeToString(BJYSessionType type) {
        return BJYTokenNameGroup[type.ordinal()];
    }

    /**
     * Returns null for a name that no session type has.
     */
    public static BJYSessionType StringToSessionType(String name) {
        for (BJYSessionType type : BJYSessionType.values()) {
            if (SessionTypeToString(type).equals(name)) {
                return type;
            }
        }
        return null;
    }
}
