/*
 * A result that carries one boolean: whether chat is forbidden.
 */
package com.baijiayun.livecore.models;

public class LPRoomForbidChatResult {
    public boolean forbid;
}
