package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

import io.reactivex.Observable;

import java.util.List;

public interface DocListVM {
    /** Every page of every document, the whiteboard (docId "0") first. */
    List<LPDocListViewModel.DocModel> getDocList();

    Observable<List<LPDocListViewModel.DocModel>> getObservableOfDocListChanged();

    int getAbsolutePageIndex(String docId, int page);

    /** The page the document is on in the room; 0 before any change. */
    int getCurrentPage(String docId);

    /** Turns the room to a page of a document. */
    void requestPageChange(String docId, int page);

    /** Each page change of the room: a document and a page within it. */
    Observable<LPAnimPPTPageChangeEndModel> getObservableOfPageChange();

    /** The host of the page images, and the hosts to try when it fails. */
    String getPPTHost();

    List<String> getPPTBackupHosts();

    void requestDocViewUpdate(LPDocViewUpdateModel model);

    boolean hasPPTAuth();

    /** Numbers of the students who may turn the pages, each time a teacher changes them. */
    Observable<List<String>> getPublishSubjectOfStudentPPTAuth();

    /** Gives or takes a student's PPT auth. */
    void requestStudentPPTAuth(String userNumber, boolean auth);

    boolean isContainH5PPTDoc(String docId);

    void setCurrentCNDUrl(String url);

    void addPPTLoadFailedRecord(String url);
}
