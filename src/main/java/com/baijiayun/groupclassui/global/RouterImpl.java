/*
 * Keeps the shared live room plus three lazily filled maps: BehaviorSubjects by EventKey,
 * PublishSubjects by EventCode, and plain objects by EventKey. A subject is created on first
 * request, and the same instance is returned afterwards, so publishers and subscribers meet by
 * key. clear() drops everything except three reminder subjects, while release() quits the room and
 * empties all maps. The maps are plain HashMaps without locking.
 */
package com.baijiayun.groupclassui.global;

import androidx.annotation.VisibleForTesting;

import com.baijiayun.livecore.context.LiveRoom;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static com.baijiayun.groupclassui.global.EventKey.DisplayUserList;
import static com.baijiayun.groupclassui.global.EventKey.ReminderBlackboardPage;
import static com.baijiayun.groupclassui.global.EventKey.ReminderErrorMessage;
import static com.baijiayun.groupclassui.global.EventKey.ReminderMessage;

public class RouterImpl implements IRouter {
    private LiveRoom liveRoom;
    /**
     * Lookups cast to the requested type without a check, so the element type for each key is only
     * a convention among callers.
     */
    private HashMap<EventKey, Subject<?>> routerMap;
    private HashMap<EventCode, Subject<?>> publishMap;
    private HashMap<EventKey, Object> routerStore;


    RouterImpl(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
        routerMap = new HashMap<>();
        publishMap = new HashMap<>();
        routerStore = new HashMap<>();
    }

    @VisibleForTesting
    public static void main(String[] args) {
        // Demo trace: the first subscriber prints 43, the second gets 43 replayed on subscribe,
        // then both print the later string.
        RouterImpl routerImpl = new RouterImpl(null);
        routerImpl.getSubjectByKey(DisplayUserList).subscribe(System.out::println);
        routerImpl.getSubjectByKey(DisplayUserList).onNext(43);
        routerImpl.getSubjectByKey(DisplayUserList).subscribe(System.out::println);
        routerImpl.getSubjectByKey(DisplayUserList).onNext("sdfsd");

    }

    /**
     * Resets per-room state but keeps the live room itself; all publish subjects and stored
     * objects go.
     */
    public void clear() {
        routerStore.clear();
        publishMap.clear();
        // An explicit iterator lets entries be removed while walking the map without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<EventKey, Subject<?>>> iterator = routerMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<EventKey, Subject<?>> entry = iterator.next();
            if (entry.getKey() == ReminderMessage
                    || entry.getKey() == ReminderErrorMessage
                    || entry.getKey() == ReminderBlackboardPage) {
                //下面这些observable需要先保持连接，不能删除
            } else {
                iterator.remove();
            }
        }
    }

    @Override
    public LiveRoom getLiveRoom() {
        return liveRoom;
    }

    @Override
    public Object getObjectByKey(EventKey key) {
        return routerStore.get(key);
    }

    @Override
    public <T> PublishSubject<T> getPublishSubjectByKey(EventCode key) {
        PublishSubject<T> publishSubject = (PublishSubject<T>) publishMap.get(key);
        // The first caller creates the subject, and later subscribers miss items sent earlier
        // because publish subjects do not replay.
        if (publishSubject == null) {
            publishSubject = PublishSubject.create();
            publishMap.put(key, publishSubject);
        }
        return publishSubject;
    }

    @Override
    public <T> BehaviorSubject<T> getSubjectByKey(EventKey key) {
        BehaviorSubject<T> subject = (BehaviorSubject<T>) routerMap.get(key);
        if (subject == null) {
            // A BehaviorSubject replays its latest item to each new subscriber, so a value sent
            // before subscribing still arrives.
            subject = BehaviorSubject.create();
            routerMap.put(key, subject);
        }
        return subject;
    }

    public void release(){
        if (liveRoom != null){
            // quitRoom runs before the reference is nulled, and the null check makes a second
            // release skip it.
            liveRoom.quitRoom();
            liveRoom = null;
        }
        routerMap.clear();
        publishMap.clear();
        routerStore.clear();
    }

    @Override
    public void setLiveRoom(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    @Override
    public void setObjectByKey(EventKey key, Object object) {
        routerStore.put(key, object);
    }
}
