/*
 * Contract for the shared hub: the current live room, a replaying subject per EventKey, a
 * publish-only subject per EventCode, and a plain key-value store.
 */
package com.baijiayun.groupclassui.global;

import com.baijiayun.livecore.context.LiveRoom;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public interface IRouter {

    LiveRoom getLiveRoom();

    void setLiveRoom(LiveRoom liveRoom);

    <T> BehaviorSubject<T> getSubjectByKey(EventKey key);

    <T> PublishSubject<T> getPublishSubjectByKey(EventCode key);

    Object getObjectByKey(EventKey key);

    void setObjectByKey(EventKey key, Object object);
}
