package com.baijiayun.playback.context;

import com.baijiayun.playback.bean.models.imodels.IUserModel;

/** What a playback room's parts share: its users, its room server and its global state. */
public interface LPSDKContext {
    /**
     * In PlaybackSDKContext the listener is only stored, and onDestroy drops it.
     */
    void setRoomListener(OnLiveRoomListener listener);

    IUserModel getCurrentUser();

    IUserModel getTeacherUser();

    LPRoomServer getRoomServer();

    LPGlobalVM getGlobalVM();

    void onDestroy();
}
