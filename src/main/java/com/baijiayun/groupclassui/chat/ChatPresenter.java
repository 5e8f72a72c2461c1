/*
 * Keeps the chat rows that the view shows by index and tells the view of each insert, removal or
 * refresh. Once subscribe has run and a room entry is signalled, subscribeRoom loads the room's
 * expressions and follows its messages, revokes, translations, chat ban, user count and arrivals
 * and departures. Pictures being sent sit in the list as UploadingImageModel rows until their
 * upload ends. setRouter must come before subscribe or any call that reaches the room.
 */
package com.baijiayun.groupclassui.chat;

import android.text.TextUtils;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.model.UploadingImageModel;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The chat of the room's ChatVM: the messages received since entering the room, with a row for
 * each user who came or went while the window was open, and the local pictures still uploading.
 */
public class ChatPresenter {
    private final IChatContract.View view;
    private IRouter router;
    private final List<IMessageModel> messages = new ArrayList<>();
    /** Token ("[smile]", as emoji messages carry it) to box name ("[微笑]", as typed), and box name to picture. */
    private final Map<String, String> expressionNames = new HashMap<>();
    private final Map<String, String> expressions = new HashMap<>();
    /**
     * Holds only the room-entry subscription and lasts until destroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Subscriptions of the current room entry and of picture uploads; cleared on each new entry.
     */
    private final CompositeDisposable roomDisposables = new CompositeDisposable();
    /**
     * A message for which filterMessage returns true is dropped before it reaches the list.
     */
    private OnChatFilterListener filter;

    public ChatPresenter(IChatContract.View view) {
        this.view = view;
    }

    public void setRouter(IRouter router) {
        this.router = router;
    }

    /**
     * Throws NullPointerException if setRouter has not been called.
     */
    private LiveRoom room() {
        return router.getLiveRoom();
    }

    /** Follows the chat of each room entered, the one entered again after a lost connection too. */
    public void subscribe() {
        // Only true values of EnterRoomSuccess start subscribeRoom; false is ignored.
        disposables.add(router.getSubjectByKey(EventKey.EnterRoomSuccess).ofType(Boolean.class).filter(entered -> entered)
                .subscribe(entered -> subscribeRoom()));
    }

    private void subscribeRoom() {
        // Disposes the previous entry's subscriptions while keeping the container usable, so
        // earlier subscriptions do not stay active beside the new ones; it also cancels uploads
        // still running, whose rows stay in the uploading state.
        roomDisposables.clear();
        // The maps are filled but never emptied, so names from an earlier entry remain and a
        // repeated key is overwritten.
        for (LPExpressionModel expression : room().getExpressions()) {
            expressionNames.put("[" + expression.getKey() + "]", expression.getBoxName());
            expressions.put(expression.getBoxName(), expression.getUrl());
        }
        // startWith replays the ChatVM's stored messages before live ones; because it comes after
        // observeOn, that replay runs on the subscribing thread and only live messages are moved
        // to the main thread.
        roomDisposables.add(room().getChatVM().getObservableOfReceiveMessage().observeOn(AndroidSchedulers.mainThread())
                .startWith(room().getChatVM().getMessages()).subscribe(message -> {
            if (filter != null && filter.filterMessage(message)) return;
            // A message counts as one's own when its sender's number equals the current user's;
            // this needs getFrom to be non-null.
            addMessage(message, message.getFrom().getNumber().equals(getCurrentUser().getNumber()));
        }));
        // Only the first row with the revoked id is removed, and return stops the loop before
        // shifted indices matter; an unknown id changes nothing.
        roomDisposables.add(room().getChatVM().getObservableOfMsgRevoke().observeOn(AndroidSchedulers.mainThread()).subscribe(revoke -> {
            for (int i = 0; i < messages.size(); i++) {
                if (revoke.messageId.equals(messages.get(i).getId())) {
                    messages.remove(i);
                    view.notifyMessageItemRemove(i);
                    return;
                }
            }
        }));
        roomDisposables.add(room().getChatVM().getObservableOfReceiveTranslateMessage().observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::notifyTranslateMessage));
        roomDisposables.add(room().getObservableOfForbidAllChatStatus().observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> view.notifyForbidStatus(result.forbid)));
        roomDisposables.add(room().getObservableOfUserNumberChange().observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> view.notifyOnlineUserCountChange()));
        // The user-in event is cast to LPResRoomUserInModel to read the user's name; join and
        // leave rows are never marked as one's own.
        roomDisposables.add(room().getObservableOfUserIn().observeOn(AndroidSchedulers.mainThread()).subscribe(userIn ->
                addMessage(new UserInOutMessage(ChatWindow.MESSAGE_USER_IN, ((LPResRoomUserInModel) userIn).user.getName() + " 进入了教室"), false)));
        roomDisposables.add(room().getObservableOfUserOutWithUserModel().observeOn(AndroidSchedulers.mainThread()).subscribe(user ->
                addMessage(new UserInOutMessage(ChatWindow.MESSAGE_USER_OUT, user.getName() + " 离开了教室"), false)));
    }

    /**
     * Appends at the end and notifies that index, so with four rows the new one is index 4.
     */
    private void addMessage(IMessageModel message, boolean isSelf) {
        messages.add(message);
        view.notifyMessageItemInsert(messages.size() - 1, isSelf);
    }

    /**
     * A disposed container disposes anything added to it later, so the presenter cannot be
     * subscribed again after this.
     */
    public void destroy() {
        disposables.dispose();
        roomDisposables.dispose();
    }

    public boolean getForbidAllChatStatus() {
        return room().getForbidAllChatStatus();
    }

    public void forbidChat(boolean isForbid) {
        room().requestForbidAllChat(isForbid);
    }

    public void closeChatWindow() {
        router.getSubjectByKey(EventKey.OpenChatWindow).onNext(false);
    }

    public int getOnlineUserCount() {
        return room().getCurrentUserCount();
    }

    /** Keeps the translation with its message; gives the message's index, or -1. */
    public int translateMessage(LPMessageTranslateModel translateModel) {
        for (int i = 0; i < messages.size(); i++) {
            IMessageModel message = messages.get(i);
            // A translation's messageId is the sender's userId followed by the message time in
            // milliseconds, so user "12" at time 1000 gives "121000"; only LPMessageModel rows can
            // match, and a non-zero code clears the translation to null.
            if (message instanceof LPMessageModel && translateModel.messageId.equals(message.getFrom().getUserId() + message.getTime().getTime())) {
                ((LPMessageModel) message).translation = translateModel.code == 0 ? translateModel.result : null;
                return i;
            }
        }
        return -1;
    }

    public void sendTranslateMessage(String text, String messageId, String roomId, String userId, String from, String to) {
        room().getChatVM().sendTranslateMessage(text, messageId, roomId, userId, from, to);
    }

    public void sendEmojiMessage(String emoji) {
        room().getChatVM().sendEmojiMessage(emoji);
    }

    /** Blank text is not sent. */
    public void sendTextMessage(String text) {
        // Throws NullPointerException for null text; text of only spaces, such as "  ", is not
        // sent.
        if (TextUtils.isEmpty(text.trim())) return;
        room().getChatVM().sendMessage(text);
    }

    /** Shows the local picture while it uploads, then sends it. */
    public void sendImageMessage(String path) {
        UploadingImageModel model = new UploadingImageModel(path, getCurrentUser(), null);
        addMessage(model, true);
        upload(model);
    }

    private void upload(UploadingImageModel model) {
        roomDisposables.add(room().getChatVM().uploadImage(model.getUrl()).observeOn(AndroidSchedulers.mainThread()).subscribe(url -> {
            // The placeholder is found by indexOf and removed before the picture's address is
            // sent.
            int index = messages.indexOf(model);
            messages.remove(index);
            view.notifyMessageItemRemove(index);
            room().getChatVM().sendImageMessage(url);
        }, error -> {
            // A failed upload stays in the list, marked failed, for reUploadImage to retry.
            model.setStatus(UploadingImageModel.STATUS_FAILED);
            view.notifyMessageDataSetChange();
        }));
    }

    /** Uploads the failed pictures again. */
    public void reUploadImage() {
        for (IMessageModel message : messages) {
            // Each failed row is marked uploading before its upload starts again; rows still
            // uploading are left alone.
            if (message instanceof UploadingImageModel && ((UploadingImageModel) message).getStatus() == UploadingImageModel.STATUS_FAILED) {
                ((UploadingImageModel) message).setStatus(UploadingImageModel.STATUS_UPLOADING);
                upload((UploadingImageModel) message);
            }
        }
        view.notifyMessageDataSetChange();
    }

    /** 1 the user may recall the message (one's own), 2 delete it (a teacher's or assistant's right), else 0. */
    public int getRecallStatus(IMessageModel message) {
        if (!(message instanceof LPMessageModel)) return 0;
        // One's own message is checked first, so a teacher's own message gives 1 rather than 2.
        if (message.getFrom().getNumber().equals(getCurrentUser().getNumber())) return 1;
        return room().isTeacherOrAssistant() ? 2 : 0;
    }

    /** Takes the message back from everyone. */
    public void reCallMessage(IMessageModel message) {
        room().getChatVM().requestMsgRevoke(message.getId(), message.getFrom().getUserId());
    }

    /**
     * Returns the map itself, so it changes when a later room entry adds expressions.
     */
    public Map getExpressionNames() {
        return expressionNames;
    }

    public Map getExpressions() {
        return expressions;
    }

    public void setOnChatFilterListener(OnChatFilterListener filter) {
        this.filter = filter;
    }

    /**
     * Out-of-range positions, such as -1 or the row count, give null instead of throwing.
     */
    public IMessageModel getMessage(int position) {
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    public int getMessageCount() {
        return messages.size();
    }

    public IUserModel getCurrentUser() {
        return room().getCurrentUser();
    }

    /** The sent pictures' addresses, in order. */
    public List<String> getChatImageUrls() {
        List<String> urls = new ArrayList<>();
        for (IMessageModel message : messages) {
            // Pictures still uploading are left out, so positions here count only sent pictures.
            if (message.getMessageType() == LPConstants.MessageType.Image && !(message instanceof UploadingImageModel)) {
                urls.add(message.getUrl());
            }
        }
        return urls;
    }

    public int getIndexOfChatImage(String url) {
        // Rebuilds the list on each call; gives the picture's position among sent pictures, not
        // among all rows, or -1.
        return getChatImageUrls().indexOf(url);
    }

    /** A row telling that a user came or went. */
    private static class UserInOutMessage implements IMessageModel {
        /**
         * The id is the user-in or user-out constant, so all rows of one kind share it.
         */
        private final String id;
        private final String content;
        private final Date time = new Date();

        UserInOutMessage(String id, String content) {
            this.id = id;
            this.content = content;
        }

        @Override
        public String getId() { return id; }

        @Override
        public String getContent() { return content; }

        @Override
        public String getUrl() { return null; }

        @Override
        public IUserModel getFrom() { return null; }

        @Override
        public Date getTime() { return time; }

        @Override
        public Date getTimestamp() { return time; }

        @Override
        public LPConstants.MessageType getMessageType() { return LPConstants.MessageType.Text; }
    }
}
