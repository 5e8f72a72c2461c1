package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;

import io.reactivex.Observable;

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
}
