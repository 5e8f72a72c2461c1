package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.network.LPRoomServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the latest signal of each kind that is room state, from the room's state at login and
 * every change after it, and takes the room's first steps after a launch.
 */
public class LPGlobalViewModel {
    /**
     * Only the newest signal of each kind in this list is kept.
     */
    private static final String[] STATE = {"class_start", "class_end", "notice_change", "forbid_all_chat",
            "forbid_all_audio", "forbid_raise_hand", "quick_mute", "cloud_record_change", "layout_switch",
            "player_view_update", "doc_view_update", "auth_paint_color", "ppt_video_switch", "teacher_video_background", "admin_auth",
            "question_forbid", "user_count_change", "presenter_change", "question_pull_res", "web_page_info"};

    private final LPSDKContext sdkContext;
    private final Map<String, JsonObject> latest = new ConcurrentHashMap<>();
    private final Disposable disposable;
    /** Who publishes, by user id: told at login, then by each publish, unpublish and departure. */
    private final Map<String, LPMediaModel> media = new LinkedHashMap<>();
    private final BehaviorSubject<List<LPMediaModel>> activeUsers = BehaviorSubject.createDefault(new ArrayList<>());
    private final Disposable mediaDisposable;

    public LPGlobalViewModel(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
        disposable = sdkContext.getRoomServer().getObservableOf(STATE).subscribe(signal -> {
            String type = signal.get("message_type").getAsString();
            // The class starts and ends by two signals that make one state.
            latest.put(type.equals("class_end") ? "class_start" : type, signal);
        });
        Gson gson = new Gson();
        mediaDisposable = sdkContext.getRoomServer().getObservableOf("media_publish", "media_unpublish", "user_out").subscribe(signal -> {
            LPMediaModel model = gson.fromJson(signal, LPMediaModel.class);
            // Both media_unpublish and user_out take the user out. A user who publishes again
            // keeps their first place, because LinkedHashMap keeps a key's original order.
            if (signal.get("message_type").getAsString().equals("media_publish")) {
                media.put(model.user.userId, model);
            } else {
                media.remove(model.user.userId);
            }
            // Emits a copy, so later changes to the map never reach a list already handed out.
            activeUsers.onNext(new ArrayList<>(media.values()));
        });
    }

    /** The users who publish, in the order they began, now and at each change. */
    public Observable<List<LPMediaModel>> getObservableOfActiveUsers() {
        return activeUsers;
    }

    /** The latest signal of a kind of state, or null while there was none. */
    public JsonObject getLatest(String messageType) {
        // For "class_start" this can be a class_end signal, whose message_type tells which.
        // "class_end" itself is never a key.
        return latest.get(messageType);
    }

    public void onRoomLaunchSuccess() {
        sdkContext.getRoomServer().requestNotice();
    }

    public void onPostRoomLaunchSuccess() {
        sdkContext.getRoomServer().send(LPRoomServer.signal("forbid_list_req"));
    }

    /** The teacher starts the cloud recording that the room asks to start by itself. */
    public void autoRequestCloudRecord() {
        // Users who are not the teacher send nothing.
        if (sdkContext.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            JsonObject signal = LPRoomServer.signal("cloud_record_change");
            signal.addProperty("status", 1);
            sdkContext.getRoomServer().send(signal);
        }
    }

    public void destroy() {
        disposable.dispose();
        mediaDisposable.dispose();
    }
}
