package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

import io.reactivex.Observable;

import java.util.List;

public interface DocListVM {
    /** Every page of every document, the whiteboard (docId "0") first. */
    List<LPDocListViewModel.DocModel> getDocList();

    Observable<List<LPDocListViewModel.DocModel>> getObservableOfDocListChanged();

    int getAbsolutePageIndex(String docId, int page);

    void requestDocViewUpdate(LPDocViewUpdateModel model);

    boolean hasPPTAuth();

    /** Numbers of the students who may turn the pages, each time a teacher changes them. */
    Observable<List<String>> getPublishSubjectOfStudentPPTAuth();

    boolean isContainH5PPTDoc(String docId);

    void setCurrentCNDUrl(String url);

    void addPPTLoadFailedRecord(String url);
}
