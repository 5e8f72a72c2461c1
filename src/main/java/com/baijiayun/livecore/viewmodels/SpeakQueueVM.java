package com.baijiayun.livecore.viewmodels;

import io.reactivex.Observable;

public interface SpeakQueueVM {
    /** Whether the current user may draw on the whiteboard, each time a teacher changes it. */
    Observable<Boolean> getPublishSubjectOfStudentDrawingAuth();
}
