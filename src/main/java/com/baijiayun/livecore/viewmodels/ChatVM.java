package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.LPMessageRevoke;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import java.util.List;

import io.reactivex.Observable;

public interface ChatVM {
    /**
     * A public message, sent to the whole room.
     */
    void sendMessage(String content);

    /** Sends a private message, which only toUser (and the sender) get. */
    void sendMessage(String content, IUserModel toUser);

    /** Sends one of the room's expressions, "[key]". */
    void sendEmojiMessage(String emoji);

    /** Sends a picture already uploaded to url. */
    void sendImageMessage(String url);

    /** Uploads a local picture through the room; gives its url. */
    Observable<String> uploadImage(String path);

    /** Takes a message back from everyone in the room. */
    void requestMsgRevoke(String messageId, String fromUserId);

    /**
     * Each message taken back in the room.
     */
    Observable<LPMessageRevoke> getObservableOfMsgRevoke();

    /**
     * The answer arrives on getObservableOfReceiveTranslateMessage.
     */
    void sendTranslateMessage(String message, String messageId, String roomId, String fromUserId, String fromLanguage, String toLanguage);

    Observable<LPMessageTranslateModel> getObservableOfReceiveTranslateMessage();

    /**
     * Only messages that arrive after subscribing; earlier ones are in getMessages.
     */
    Observable<IMessageModel> getObservableOfReceiveMessage();

    /** The messages received since entering the room, less those taken back. */
    List<IMessageModel> getMessages();
}
