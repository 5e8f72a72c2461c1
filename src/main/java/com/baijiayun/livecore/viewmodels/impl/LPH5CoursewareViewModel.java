/*
 * Keeps the room's list of H5 coursewares in a subject and carries the messages their pages
 * broadcast to one another. The constructor asks the server for the whole list once, and asks
 * again after every add or delete signal, so each "h5_doc_all_res" replaces the list outright
 * instead of patching it. Broadcasts leave under one fixed key with caching on, and both live and
 * cached broadcasts coming in are filtered to that same key.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.network.LPRoomServer;
import com.baijiayun.livecore.viewmodels.H5CoursewareVM;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's H5 coursewares, as the server lists them, and the messages their pages exchange: a
 * room broadcast under one key, whose latest value the server keeps for pages opened later.
 */
public class LPH5CoursewareViewModel implements H5CoursewareVM {
    /**
     * Broadcasts under any other key are dropped by broadcasts(), so sending and filtering both
     * depend on this one value.
     */
    static final String BROADCAST_KEY = "bjy_h5_doc";
    /**
     * Compared with String.length(), so the limit is 8192 UTF-16 chars, not bytes.
     */
    private static final int MAX_MESSAGE_LENGTH = 8 * 1024;
    private static final long MIN_SEND_INTERVAL_MS = 100;
    private static final Gson gson = new Gson();
    private final LPSDKContext sdkContext;
    private final BehaviorSubject<List<LPDocumentModel>> documents = BehaviorSubject.createDefault(new ArrayList<>());
    /**
     * Epoch milliseconds of the last accepted broadcast; it starts at zero, so the first send
     * passes the interval check.
     */
    private long lastSendTime;

    public LPH5CoursewareViewModel(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
        LPRoomServer server = sdkContext.getRoomServer();
        server.getObservableOf("h5_doc_all_res").subscribe(signal ->
                documents.onNext(gson.fromJson(signal.get("doc_list"), new TypeToken<List<LPDocumentModel>>() {}.getType())));
        // A change signal carries no list, so the full list is asked for again and arrives through
        // the subscription above.
        server.getObservableOf("h5_doc_add", "h5_doc_del").subscribe(signal -> server.send(LPRoomServer.signal("h5_doc_all_req")));
        // Sent only after both subscriptions exist, so the reply has a receiver.
        server.send(LPRoomServer.signal("h5_doc_all_req"));
    }

    @Override
    public List<LPDocumentModel> getAllH5Documents() {
        // Before the first reply this is the empty default list, never null.
        return documents.getValue();
    }

    @Override
    public Observable<List<LPDocumentModel>> getObservableOfCoursewareChange() {
        // skip(1) drops the value the subject replays on subscribe, so only lists that arrive
        // later are seen.
        return documents.skip(1);
    }

    @Override
    public LPDocumentModel getDocInfoByDocId(String docId) {
        for (LPDocumentModel document : getAllH5Documents()) {
            // Returns null when no courseware has this id.
            if (document.id.equals(docId)) return document;
        }
        return null;
    }

    @Override
    public void deleteDocument(String docId) {
        // The list is not edited here; if the server passes the deletion on as "h5_doc_del", the
        // constructor fetches the new list.
        JsonObject signal = LPRoomServer.signal("h5_doc_del");
        signal.addProperty("id", docId);
        sdkContext.getRoomServer().send(signal);
    }

    @Override
    public void requestDocViewUpdate(LPDocViewUpdateModel model) {
        sdkContext.getRoomServer().send("doc_view_update", model);
    }

    @Override
    public LPError sendH5CoursewareBroadcast(String message) {
        if (message.length() > MAX_MESSAGE_LENGTH) {
            return new LPError(-26, "message too long");
        }
        long now = System.currentTimeMillis();
        // For sends at 1000 and 1050 ms the second is 50 ms apart and rejected; lastSendTime stays
        // 1000, so a send at 1100 passes. Rejections never move the clock.
        if (now - lastSendTime < MIN_SEND_INTERVAL_MS) {
            return new LPError(-27, "messages sent too often");
        }
        lastSendTime = now;
        JsonObject signal = LPRoomServer.signal("broadcast_send");
        signal.addProperty("key", BROADCAST_KEY);
        // The page's message is JSON: it goes as that JSON, for the other pages to get it back as sent.
        signal.add("value", gson.fromJson(message, JsonElement.class));
        // Asks the server to keep this value as the key's latest, which
        // requestCoursewareBroadcastCache later reads back.
        signal.addProperty("cache", true);
        sdkContext.getRoomServer().send(signal);
        return null;
    }

    @Override
    public void requestCoursewareBroadcastCache() {
        // The answer comes as "broadcast_cache_res", seen through
        // getObservableOfCoursewareBroadcastCacheReceive.
        JsonObject signal = LPRoomServer.signal("broadcast_cache_req");
        signal.addProperty("key", BROADCAST_KEY);
        sdkContext.getRoomServer().send(signal);
    }

    private Observable<LPKVModel> broadcasts(String messageType) {
        // Each call builds a new chain; BROADCAST_KEY.equals is used so a model with a null key is
        // filtered out, not thrown on.
        return sdkContext.getRoomServer().getObservableOf(messageType).map(signal -> gson.fromJson(signal, LPKVModel.class))
                .filter(model -> BROADCAST_KEY.equals(model.key));
    }

    @Override
    public Observable<LPKVModel> getObservableOfCoursewareBroadcastReceive() {
        return broadcasts("broadcast_send");
    }

    @Override
    public Observable<LPKVModel> getObservableOfCoursewareBroadcastCacheReceive() {
        return broadcasts("broadcast_cache_res");
    }
}
