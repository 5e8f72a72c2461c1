/*
 * Tracks raised hands in an insertion-ordered map keyed by user id and publishes a fresh copy
 * after each apply, response or departure signal. An apply adds the user in its "from" field, a
 * response removes the user named by "user_id", and a departure removes the nested user's userId.
 * The other methods send drawing-auth, media control and speak requests, and expose matching
 * server streams; active users come from the global view model.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.network.LPRoomServer;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LPSpeakQueueViewModel implements SpeakQueueVM {
    private final LPSDKContext sdkContext;
    /** Raised hands by user id: a "speak_apply" puts one up, its "speak_response" or the user's leaving takes it down. */
    private final Map<String, IUserModel> speakApplies = new LinkedHashMap<>();
    private final BehaviorSubject<List<IUserModel>> speakApply = BehaviorSubject.createDefault(new ArrayList<>());

    public LPSpeakQueueViewModel(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
        Gson gson = new Gson();
        sdkContext.getRoomServer().getObservableOf("speak_apply", "speak_response", "user_out").subscribe(signal -> {
            if (signal.get("message_type").getAsString().equals("speak_apply")) {
                LPUserModel user = gson.fromJson(signal.get("from"), LPUserModel.class);
                // A repeated apply from the same user replaces the entry but keeps its original
                // place in the queue.
                speakApplies.put(user.userId, user);
            } else if (signal.has("user_id")) {
                speakApplies.remove(signal.get("user_id").getAsString());
            } else {
                speakApplies.remove(signal.getAsJsonObject("user").get("userId").getAsString());
            }
            speakApply.onNext(new ArrayList<>(speakApplies.values()));
        });
    }

    @Override
    public Observable<Boolean> getPublishSubjectOfStudentDrawingAuth() {
        return sdkContext.getRoomServer().getObservableOf("student_drawing_auth")
                .filter(signal -> sdkContext.getCurrentUser().number.equals(signal.get("user_number").getAsString()))
                .map(signal -> signal.get("auth").getAsBoolean());
    }

    @Override
    public void requestStudentDrawingAuth(String userNumber, boolean auth) {
        JsonObject signal = LPRoomServer.signal("student_drawing_auth");
        signal.addProperty("user_number", userNumber);
        signal.addProperty("auth", auth);
        sdkContext.getRoomServer().send(signal);
    }

    @Override
    public Observable<List<LPMediaModel>> getObservableOfActiveUsers() {
        // Same stream as the global view model, so both see one list of publishers.
        return sdkContext.getGlobalVM().getObservableOfActiveUsers();
    }

    @Override
    public void requestMediaControl(IUserModel user, LPConstants.MediaSourceType source, boolean audioOn, boolean videoOn) {
        LPResRoomMediaControlModel control = new LPResRoomMediaControlModel();
        // The user must be an LPUserModel, or the cast throws ClassCastException.
        control.user = (LPUserModel) user;
        control.mediaSourceType = source;
        control.audioOn = audioOn;
        control.videoOn = videoOn;
        sdkContext.getRoomServer().send("media_remote_control", control);
    }

    @Override
    public Observable<LPResRoomMediaControlModel> getObservableOfMediaControl() {
        return sdkContext.getRoomServer().getObservableOf("media_remote_control").map(signal -> new Gson().fromJson(signal, LPResRoomMediaControlModel.class));
    }

    @Override
    public void requestSpeakApply() {
        JsonObject signal = LPRoomServer.signal("speak_apply");
        // The whole current user goes as "from", the field the constructor reads an apply from.
        signal.add("from", new Gson().toJsonTree(sdkContext.getCurrentUser()));
        sdkContext.getRoomServer().send(signal);
    }

    @Override
    public Observable<List<IUserModel>> getObservableOfSpeakApply() {
        return speakApply;
    }

    @Override
    public void agreeSpeakApply(String userId) {
        // Agreeing and refusing both send "speak_response"; when it comes back the constructor
        // takes the hand down either way.
        sendSpeakResponse(userId, true);
    }

    @Override
    public void disagreeSpeakApply(String userId) {
        sendSpeakResponse(userId, false);
    }

    private void sendSpeakResponse(String userId, boolean agree) {
        JsonObject signal = LPRoomServer.signal("speak_response");
        signal.addProperty("user_id", userId);
        signal.addProperty("agree", agree);
        sdkContext.getRoomServer().send(signal);
    }
}
