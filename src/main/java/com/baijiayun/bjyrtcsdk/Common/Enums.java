package com.baijiayun.bjyrtcsdk.Common;

/**
 * The kinds of session and the token names that key the sessions and their observers. A session
 * type is also given as its number (its order), and in a Tencent room each session of a user is a
 * user of its own: the camera keeps the user's id, and each later session type adds SESSION_SPAN.
 */
public class Enums {
    /**
     * uid plus type times SESSION_SPAN must fit in an int. Example: uid 12345 as a screen share
     * becomes 100012345.
     */
    private static final int SESSION_SPAN = 100000000;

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
        // A type with no name at its ordinal in BJYTokenNameGroup throws, so each new type needs
        // one.
        return BJYTokenNameGroup[type.ordinal()];
    }

    /**
     * Returns null for a name that no session type has.
     */
    public static BJYSessionType StringToSessionType(String name) {
        for (BJYSessionType type : BJYSessionType.values()) {
            // Names are compared exactly; a null name gives null.
            if (SessionTypeToString(type).equals(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns "" for a number no session type has.
     */
    public static String SessionIntegerTypeToString(int type) {
        return type >= 0 && type < BJYTokenNameGroup.length ? BJYTokenNameGroup[type] : "";
    }

    public static int SessionTypeToInteger(BJYSessionType type) {
        return type.ordinal();
    }

    /**
     * Throws NumberFormatException for a uid that is not a decimal number.
     */
    public static String convertToTencentUid(String uid, int sessionType) {
        return String.valueOf(Integer.parseInt(uid) + sessionType * SESSION_SPAN);
    }

    public static String convertTencentUidToBJYUid(int tencentUid) {
        // 100012345 gives 12345; only a uid below SESSION_SPAN comes back unchanged.
        return String.valueOf(tencentUid % SESSION_SPAN);
    }

    public static int UserIdToSessionIntegar(int tencentUid) {
        // 100012345 gives 1, the screen share; a camera uid gives 0.
        return tencentUid / SESSION_SPAN;
    }
}
