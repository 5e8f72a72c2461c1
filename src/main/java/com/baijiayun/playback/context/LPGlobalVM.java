package com.baijiayun.playback.context;

import com.baijiayun.playback.bean.models.LPKVModel;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** Room-wide state replayed from the recording: broadcasts and whether the class plays its media. */
public class LPGlobalVM {
    /**
     * PublishSubjects replay nothing, so a late subscriber misses earlier broadcasts and class
     * starts. Only LPRoomServer feeds them.
     */
    final PublishSubject<LPKVModel> broadcast = PublishSubject.create();
    final PublishSubject<Boolean> playMedia = PublishSubject.create();

    public Observable<LPKVModel> getObservableOfBroadcast() {
        return broadcast;
    }

    /** true on "class_start", false on "class_end". */
    public Observable<Boolean> getObservableOfPlayMedia() {
        return playMedia;
    }
}
