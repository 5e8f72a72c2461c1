package com.baijiayun.playback.viewmodel;

import com.baijiayun.playback.bean.models.imodels.IUserModel;

import java.util.List;

import io.reactivex.Observable;

/** The users in the recorded class at the playing time. */
public interface OnlineUserVM {
    /**
     * The number of users present; a new count is sent only when it changes.
     */
    Observable<Integer> getPublishSubjectUserCount();

    List<IUserModel> getUserList();

    void destroy();
}
