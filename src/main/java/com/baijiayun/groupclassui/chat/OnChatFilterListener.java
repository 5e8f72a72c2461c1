package com.baijiayun.groupclassui.chat;

import com.baijiayun.livecore.models.imodels.IMessageModel;

/** Leaves messages out of the chat list. */
public interface OnChatFilterListener {
    /** True leaves the message out. */
    boolean filterMessage(IMessageModel message);
}
