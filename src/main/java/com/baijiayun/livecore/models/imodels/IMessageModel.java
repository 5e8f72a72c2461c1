package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livecore.context.LPConstants;

import java.util.Date;

public interface IMessageModel {
    String getId();

    String getContent();

    String getUrl();

    IUserModel getFrom();

    Date getTime();

    /** When the user joined or left, for join/leave rows; null if unknown. */
    Date getTimestamp();

    LPConstants.MessageType getMessageType();

    /** The user a private message is for; null for a message to everyone. */
    default IUserModel getToUser() {
        return null;
    }
}
