package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;

import io.reactivex.Observable;

import java.util.List;

public interface OnlineUserVM {
    /** The room's users loaded so far (a page of ten at first, more by loadMoreUser, and each arrival), now and at each change. */
    Observable<List<IUserModel>> getObservableOfOnlineUser();

    /** Asks the room for the next page of users, if there is one and none is being asked for. */
    void loadMoreUser();

    /** Asks the room for a group's info; group 0 for every group. */
    void requestGroupInfo(int groupId);

    /** The groups of each group info answer. */
    Observable<List<LPResRoomGroupInfoModel.GroupItem>> getObservableOfGroupInfo();

    /** The users kicked out, who may not come back, now (after requestBlockedUserList) and at each change. */
    Observable<List<IUserModel>> getObservableOfBlockedUserList();

    /**
     * Needed before the blocked list first arrives; the answer comes through
     * getObservableOfBlockedUserList.
     */
    void requestBlockedUserList();

    /** Lets a kicked-out user come back; a null number frees them all. */
    void requestFreeBlockedUser(String number);
}
