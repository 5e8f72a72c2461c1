/*
 * Holds a message id and a fromId, both as plain strings.
 */
package com.baijiayun.livecore.models;

public class LPMessageRevoke {
    public String messageId;
    public String fromId;
}
