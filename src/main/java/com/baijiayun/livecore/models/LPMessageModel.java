package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import java.util.Date;

/**
 * A chat message as the room passes it on.
 */
public class LPMessageModel implements IMessageModel {
    public String id;
    public String content;
    public String url;
    /**
     * The sender, which getFrom hands out as an IUserModel.
     */
    public LPUserModel from;
    /** The user a private message is for, none for everyone. */
    public LPUserModel to;
    /** Milliseconds since the epoch. */
    public long time;
    /** Text, Emoji or Image; a message without one is Text, or Image when it has a url. */
    public LPConstants.MessageType type;
    /** The message's text translated, once asked for. */
    public String translation;

    @Override
    public String getId() { return id; }

    @Override
    public String getContent() { return content; }

    @Override
    public String getUrl() { return url; }

    @Override
    public IUserModel getFrom() { return from; }

    @Override
    public IUserModel getToUser() { return to; }

    /**
     * Builds a new Date on each call, so changing the returned Date never changes time. A time of
     * 0 gives the epoch.
     */
    @Override
    public Date getTime() { return new Date(time); }

    /**
     * Always null, because a chat message carries no join or leave time.
     */
    @Override
    public Date getTimestamp() { return null; }

    /**
     * A set type always wins. Without one, any non-null url, even an empty one, makes the message
     * an Image.
     */
    @Override
    public LPConstants.MessageType getMessageType() {
        if (type != null) return type;
        return url == null ? LPConstants.MessageType.Text : LPConstants.MessageType.Image;
    }
}
