package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.network.LPRoomServer;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;

public class LPSpeakQueueViewModel implements SpeakQueueVM {
    private final LPSDKContext sdkContext;

    public LPSpeakQueueViewModel(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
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
        return sdkContext.getGlobalVM().getObservableOfActiveUsers();
    }

    @Override
    public void requestMediaControl(IUserModel user, LPConstants.MediaSourceType source, boolean audioOn, boolean videoOn) {
        LPResRoomMediaControlModel control = new LPResRoomMediaControlModel();
        control.user = (LPUserModel) user;
        control.mediaSourceType = source;
        control.audioOn = audioOn;
        control.videoOn = videoOn;
        sdkContext.getRoomServer().send("media_remote_control", control);
    }
}
