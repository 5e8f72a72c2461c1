package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.network.LPRoomServer;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.UUID;

/**
 * Chat over the room connection: a message is sent to the room, which passes it to everyone in it.
 */
public class LPChatViewModel implements ChatVM {
    private static final Gson gson = new Gson();
    private final LPSDKContext sdkContext;

    public LPChatViewModel(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    @Override
    public void sendMessage(String content) {
        JsonObject message = LPRoomServer.signal("message_send");
        message.addProperty("id", UUID.randomUUID().toString());
        message.addProperty("content", content);
        message.addProperty("time", System.currentTimeMillis());
        message.add("from", gson.toJsonTree(sdkContext.getCurrentUser()));
        sdkContext.getRoomServer().send(message);
    }

    @Override
    public Observable<IMessageModel> getObservableOfReceiveMessage() {
        return sdkContext.getRoomServer().getObservableOf("message_send").map(signal -> gson.fromJson(signal, LPMessageModel.class));
    }
}
