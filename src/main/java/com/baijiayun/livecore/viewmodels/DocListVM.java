package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

import com.baijiahulian.common.networkv2.HttpException;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public interface DocListVM {
    /** Every page of every document, the whiteboard (docId "0") first. */
    List<LPDocListViewModel.DocModel> getDocList();

    /**
     * The document list again, each time it changes.
     */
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

    /**
     * Uploads a PDF, Word or PowerPoint file (isAnimPPT: as an animated one) to the room, which
     * converts it and adds it to the document list; the listener hears on the main thread.
     */
    Disposable uploadPPTWithProgress(String path, boolean isAnimPPT, Object tag, UploadListener listener);

    /** Uploads a picture to the room, which adds it as a document of one page. */
    Disposable uploadImageWithProgress(String path, Object tag, UploadListener listener);

    /** Deletes the document from the room. */
    void deleteDocument(String docId);

    /** An upload's progress: the bytes sent, then the room's conversion, then its end. */
    interface UploadListener {
        /**
         * The bytes sent, in percent.
         */
        void onUploadProgress(int percent);

        /**
         * The room's conversion, in percent, once the file is sent.
         */
        void onTranslateProgress(int percent);

        /**
         * The docId of the new document.
         */
        void onSuccess(String docId);

        /**
         * The upload ends without a document.
         */
        void onFailure(HttpException e);
    }
}
