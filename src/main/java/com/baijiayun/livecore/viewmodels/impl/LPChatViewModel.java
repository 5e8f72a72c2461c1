/*
 * Builds chat signals as JSON objects and sends them through the room server. A subscription made
 * in the constructor turns each incoming message_send signal into a kept message and republishes
 * it. Revoke signals remove kept messages by id, so getMessages reflects both streams. Emoji and
 * image messages reuse the same signal with a url and a type added. Picture upload is a separate
 * HTTP post whose answer gives a url for sendImageMessage.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPMessageRevoke;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.network.LPRoomServer;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat over the room connection: a message is sent to the room, which passes it to everyone in it.
 * Pictures are posted to the room's web API, which keeps them and gives their address.
 */
public class LPChatViewModel implements ChatVM {
    /**
     * One Gson shared by every instance. It parses incoming signals into models and turns users
     * into JSON.
     */
    private static final Gson gson = new Gson();
    private final LPSDKContext sdkContext;
    /** The messages received since entering the room, less those taken back. */
    private final List<IMessageModel> messages = new CopyOnWriteArrayList<>();
    /** Each message as it is kept, on the main thread: the kept ones and those after miss none between them. */
    private final PublishSubject<IMessageModel> received = PublishSubject.create();

    public LPChatViewModel(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
        // Each message is kept before it is emitted, so a subscriber that reads getMessages inside
        // onNext already finds it.
        sdkContext.getRoomServer().getObservableOf("message_send").map(signal -> gson.fromJson(signal, LPMessageModel.class)).subscribe(message -> {
            messages.add(message);
            received.onNext(message);
        });
        // Removes every kept message whose id equals the revoke's messageId. A revoke for an id
        // that is not kept changes nothing.
        getObservableOfMsgRevoke().subscribe(revoke -> messages.removeIf(message -> revoke.messageId.equals(message.getId())));
    }

    @Override
    public List<IMessageModel> getMessages() {
        // Returns a snapshot copy: later arrivals and revokes do not change it, and a caller's
        // edits do not reach the kept list.
        return new ArrayList<>(messages);
    }

    @Override
    public void sendMessage(String content) {
        sdkContext.getRoomServer().send(message(content, null, null));
    }

    @Override
    public void sendMessage(String content, IUserModel toUser) {
        JsonObject message = message(content, null, null);
        // The recipient is serialised by Gson from the user model into "to". The content and
        // sender are built exactly as for a public message.
        message.add("to", gson.toJsonTree(toUser));
        sdkContext.getRoomServer().send(message);
    }

    /**
     * Each call gets a fresh random UUID and the current time in milliseconds, with the current
     * user as "from". A null url is added as JSON null, and "type" is added only when given, so
     * plain text carries no type.
     */
    private JsonObject message(String content, String url, LPConstants.MessageType type) {
        JsonObject message = LPRoomServer.signal("message_send");
        message.addProperty("id", UUID.randomUUID().toString());
        message.addProperty("content", content);
        message.addProperty("url", url);
        if (type != null) message.addProperty("type", type.name());
        message.addProperty("time", System.currentTimeMillis());
        message.add("from", gson.toJsonTree(sdkContext.getCurrentUser()));
        return message;
    }

    @Override
    public void sendEmojiMessage(String emoji) {
        String url = null;
        for (LPExpressionModel expression : sdkContext.getRoomInfo().expressions) {
            // The loop does not break, so when several expressions match, the last one's url wins.
            // For example, "[smile]" matches the key "smile". With no match the url stays null and
            // the message is still sent as an emoji.
            if (emoji.equals("[" + expression.getKey() + "]")) url = expression.getUrl();
        }
        sdkContext.getRoomServer().send(message(emoji, url, LPConstants.MessageType.Emoji));
    }

    @Override
    public void sendImageMessage(String url) {
        // The content wraps the url, so a url u is sent as the content "[img:u]" and also in the
        // url field.
        sdkContext.getRoomServer().send(message("[img:" + url + "]", url, LPConstants.MessageType.Image));
    }

    @Override
    public Observable<String> uploadImage(String path) {
        // The observable is cold: nothing is posted until it is subscribed, and each subscription
        // posts the file again on an io thread.
        return Observable.fromCallable(() -> {
            Request request = new Request.Builder().url(sdkContext.getApiBaseUrl() + "/chat/image/upload")
                    .post(RequestBody.create(MediaType.parse("image/*"), new File(path))).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                // A code other than 0 throws an IOException carrying the server's msg, which
                // reaches the subscriber as onError. Otherwise data.url is the result. The
                // try-with-resources closes the response either way.
                JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
                if (reply.get("code").getAsInt() != 0) throw new IOException(reply.get("msg").getAsString());
                return reply.getAsJsonObject("data").get("url").getAsString();
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public void requestMsgRevoke(String messageId, String fromUserId) {
        // Only sends the request; the removal happens when a message_revoke signal arrives and the
        // constructor's subscription handles it.
        JsonObject revoke = LPRoomServer.signal("message_revoke");
        revoke.addProperty("messageId", messageId);
        revoke.addProperty("fromId", fromUserId);
        sdkContext.getRoomServer().send(revoke);
    }

    @Override
    public Observable<LPMessageRevoke> getObservableOfMsgRevoke() {
        // Each call maps the room server's stream anew. The constructor uses this same method for
        // its own removal subscription.
        return sdkContext.getRoomServer().getObservableOf("message_revoke").map(signal -> gson.fromJson(signal, LPMessageRevoke.class));
    }

    @Override
    public void sendTranslateMessage(String message, String messageId, String roomId, String fromUserId, String fromLanguage, String toLanguage) {
        JsonObject request = LPRoomServer.signal("message_translate_req");
        request.addProperty("text", message);
        request.addProperty("messageId", messageId);
        request.addProperty("roomId", roomId);
        request.addProperty("fromUserId", fromUserId);
        request.addProperty("from", fromLanguage);
        request.addProperty("to", toLanguage);
        // The translation comes back as message_translate_res, through
        // getObservableOfReceiveTranslateMessage.
        sdkContext.getRoomServer().send(request);
    }

    @Override
    public Observable<LPMessageTranslateModel> getObservableOfReceiveTranslateMessage() {
        return sdkContext.getRoomServer().getObservableOf("message_translate_res").map(signal -> gson.fromJson(signal, LPMessageTranslateModel.class));
    }

    @Override
    public Observable<IMessageModel> getObservableOfReceiveMessage() {
        return received;
    }
}
