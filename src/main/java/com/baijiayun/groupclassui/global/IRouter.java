package com.baijiayun.groupclassui.global;

import com.baijiayun.livecore.context.LiveRoom;

import g.a.k.a_2;
import g.a.k.b_2;

/**
 * Gives access to the current room, per-key event subjects and a per-key object store.
 */
public interface IRouter {

    LiveRoom getLiveRoom();

    void setLiveRoom(LiveRoom liveRoom);

    <T> a_2<T> getSubjectByKey(EventKey key);

    <T> b_2<T> getPublishSubjectByKey(EventCode key);

    Object getObjectByKey(EventKey key);

    void setObjectByKey(EventKey key, Object object);
}
