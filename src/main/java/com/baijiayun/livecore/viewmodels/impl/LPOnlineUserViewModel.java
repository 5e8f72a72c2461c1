/*
 * Builds the room's user list in a map keyed by user id, in insertion order, and publishes a fresh
 * copy of its values after every change. Pages come by request and reply: loadMoreUser sends the
 * number of the last user seen, and the reply clears the loading flag, stores whether more remain
 * and moves that number on. Arrivals and departures edit the same map, so paged and live users
 * share one list. Group info and blocked users are plain request and reply pairs passed straight
 * through without being stored.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;
import com.baijiayun.livecore.network.LPRoomServer;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The room's users, a page at a time: the room answers "user_more_req" (after the last number of
 * the pages had) with ten users ordered by number and whether there are more. Arrivals are added
 * and departures taken out as they come.
 */
public class LPOnlineUserViewModel implements OnlineUserVM {
    private static final Gson gson = new Gson();
    private final LPSDKContext sdkContext;
    private final Map<String, IUserModel> users = new LinkedHashMap<>();
    private final BehaviorSubject<List<IUserModel>> onlineUsers = BehaviorSubject.createDefault(new ArrayList<>());
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Empty until a page arrives, so the first request sends an empty "after".
     */
    private String lastNumber = "";
    private boolean hasMore = true;
    /**
     * Set while a page request is outstanding so further calls send nothing until its reply.
     */
    private boolean loading;

    public LPOnlineUserViewModel(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
        disposables.add(server().getObservableOf("user_more_res").subscribe(signal -> {
            loading = false;
            hasMore = signal.get("has_more").getAsBoolean();
            // lastNumber ends as the number of the last user in the page; with an empty page it
            // keeps its old value.
            for (LPUserModel user : gson.fromJson(signal, LPResRoomForbidListModel.class).userList) {
                // A user already added by "user_in" is replaced, not duplicated, because the key
                // is the user id.
                users.put(user.userId, user);
                lastNumber = user.number;
            }
            // A new copy is published so lists already handed out never change under their
            // holders.
            onlineUsers.onNext(new ArrayList<>(users.values()));
        }));
        disposables.add(server().getObservableOf("user_in", "user_out").subscribe(signal -> {
            LPUserModel user = gson.fromJson(signal.get("user"), LPUserModel.class);
            if (signal.get("message_type").getAsString().equals("user_in")) users.put(user.userId, user);
            else users.remove(user.userId);
            onlineUsers.onNext(new ArrayList<>(users.values()));
        }));
        // The first page is requested as soon as both subscriptions exist.
        loadMoreUser();
    }

    private LPRoomServer server() {
        return sdkContext.getRoomServer();
    }

    @Override
    public Observable<List<IUserModel>> getObservableOfOnlineUser() {
        return onlineUsers;
    }

    @Override
    public void loadMoreUser() {
        // After a reply with has_more false, every later call does nothing.
        if (!hasMore || loading) return;
        loading = true;
        JsonObject signal = LPRoomServer.signal("user_more_req");
        signal.addProperty("after", lastNumber);
        server().send(signal);
    }

    @Override
    public void requestGroupInfo(int groupId) {
        JsonObject signal = LPRoomServer.signal("group_info_req");
        signal.addProperty("group_id", groupId);
        server().send(signal);
    }

    @Override
    public Observable<List<LPResRoomGroupInfoModel.GroupItem>> getObservableOfGroupInfo() {
        return server().getObservableOf("group_info_res").map(signal -> gson.fromJson(signal, LPResRoomGroupInfoModel.class).groupList);
    }

    @Override
    public Observable<List<IUserModel>> getObservableOfBlockedUserList() {
        return server().getObservableOf("blocked_user_res")
                .map(signal -> new ArrayList<IUserModel>(gson.fromJson(signal, LPResRoomForbidListModel.class).userList));
    }

    @Override
    public void requestBlockedUserList() {
        server().send(LPRoomServer.signal("blocked_user_req"));
    }

    @Override
    public void requestFreeBlockedUser(String number) {
        JsonObject signal = LPRoomServer.signal("blocked_user_free");
        // A null number sends the signal with no user_number field.
        if (number != null) signal.addProperty("user_number", number);
        server().send(signal);
    }

    public void destroy() {
        disposables.dispose();
    }
}
