/*
 * Declares the callbacks a chat presenter uses to make its window redraw the message list, insert
 * or remove rows, and update the online count, translations and the forbid-all state.
 */
package com.baijiayun.groupclassui.chat;

import com.baijiayun.livecore.models.LPMessageTranslateModel;

/** What the chat presenter tells its window. */
public interface IChatContract {
    interface View {
        void notifyMessageDataSetChange();

        void notifyMessageItemInsert(int position, boolean isSelf);

        void notifyMessageItemRemove(int position);

        void notifyOnlineUserCountChange();

        void notifyTranslateMessage(LPMessageTranslateModel translateModel);

        void notifyForbidStatus(boolean isForbidAll);
    }
}
