package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPKVModel;

import io.reactivex.Observable;

import java.util.List;

public interface H5CoursewareVM {
    List<LPDocumentModel> getAllH5Documents();

    /**
     * The H5 documents again, each time they change.
     */
    Observable<List<LPDocumentModel>> getObservableOfCoursewareChange();

    LPDocumentModel getDocInfoByDocId(String docId);

    void requestDocViewUpdate(LPDocViewUpdateModel model);

    /** Returns null once sent; -26 for a message too long, -27 for messages sent too often. */
    LPError sendH5CoursewareBroadcast(String message);

    void requestCoursewareBroadcastCache();

    /**
     * Each broadcast as it arrives.
     */
    Observable<LPKVModel> getObservableOfCoursewareBroadcastReceive();

    /**
     * The cached broadcasts asked for by requestCoursewareBroadcastCache.
     */
    Observable<LPKVModel> getObservableOfCoursewareBroadcastCacheReceive();

    /** Deletes the H5 courseware from the room. */
    void deleteDocument(String docId);
}
