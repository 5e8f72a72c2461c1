package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;

import io.reactivex.Observable;

import java.util.List;

public interface SpeakQueueVM {
    /** Whether the current user may draw on the whiteboard, each time a teacher changes it. */
    Observable<Boolean> getPublishSubjectOfStudentDrawingAuth();

    /** Gives or takes a student's drawing auth. */
    void requestStudentDrawingAuth(String userNumber, boolean auth);

    /** The users who publish, in the order they began, now and at each change. */
    Observable<List<LPMediaModel>> getObservableOfActiveUsers();

    /** Asks the user's client to turn its microphone and camera on or off, or, with a source, that media. */
    void requestMediaControl(IUserModel user, LPConstants.MediaSourceType source, boolean audioOn, boolean videoOn);

    /** Each media control asked for in the room, whoever it is for. */
    Observable<LPResRoomMediaControlModel> getObservableOfMediaControl();

    /** The current user raises a hand: asks the teacher to speak. */
    void requestSpeakApply();

    /** The users whose hands are up, in the order they raised them, now and at each change. */
    Observable<List<IUserModel>> getObservableOfSpeakApply();

    /** Answers a raised hand; either way it goes down. */
    void agreeSpeakApply(String userId);

    /**
     * Answers no; the hand goes down all the same.
     */
    void disagreeSpeakApply(String userId);
}
