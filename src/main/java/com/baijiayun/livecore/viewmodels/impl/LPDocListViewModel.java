package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.network.LPRoomServer;
import com.baijiayun.livecore.viewmodels.DocListVM;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The room's documents, page by page, as the server lists them; the list is asked for when the
 * view model is made and follows each document added or deleted.
 */
public class LPDocListViewModel implements DocListVM {
    private static final Gson gson = new Gson();
    private final LPSDKContext sdkContext;
    private final BehaviorSubject<List<DocModel>> docList = BehaviorSubject.createDefault(Collections.singletonList(whiteboard()));
    private List<String> studentPPTAuth = new ArrayList<>();

    /** One page of a document. */
    public static class DocModel {
        public String docId;
        public String name;
        public String ext;
        public String url;
        /** Address of the animated (H5) version of a PPT; null for a static one. */
        public String pptUrl;
        public int width;
        public int height;
        /** Page within the document, and its index in the whole list. */
        public int page;
        public int index;
        public int pageId;
        public int totalPage;
    }

    /** A document as the server lists it: its pages are images at url + "/" + page. */
    static class Document {
        String id;
        String name;
        String ext;
        String url;
        String pptUrl;
        int width;
        int height;
        int pageCount;
    }

    private static DocModel whiteboard() {
        DocModel board = new DocModel();
        board.docId = "0";
        board.name = "whiteboard";
        board.totalPage = 1;
        return board;
    }

    public LPDocListViewModel(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
        LPRoomServer server = sdkContext.getRoomServer();
        server.getObservableOf("doc_all_res").subscribe(signal -> {
            List<Document> documents = gson.fromJson(signal.get("doc_list"), new TypeToken<List<Document>>() {}.getType());
            List<DocModel> pages = new ArrayList<>();
            pages.add(whiteboard());
            for (Document document : documents) {
                for (int page = 0; page < document.pageCount; page++) {
                    DocModel model = new DocModel();
                    model.docId = document.id;
                    model.name = document.name;
                    model.ext = document.ext;
                    model.url = document.url + "/" + page;
                    model.pptUrl = document.pptUrl;
                    model.width = document.width;
                    model.height = document.height;
                    model.page = page;
                    model.pageId = page;
                    model.index = pages.size();
                    model.totalPage = document.pageCount;
                    pages.add(model);
                }
            }
            docList.onNext(pages);
        });
        server.getObservableOf("doc_add", "doc_del").subscribe(signal -> server.send(LPRoomServer.signal("doc_all_req")));
        getPublishSubjectOfStudentPPTAuth().subscribe(numbers -> studentPPTAuth = numbers);
        server.send(LPRoomServer.signal("doc_all_req"));
    }

    @Override
    public List<DocModel> getDocList() {
        return docList.getValue();
    }

    @Override
    public Observable<List<DocModel>> getObservableOfDocListChanged() {
        return docList.skip(1);
    }

    /** Index of the page in getDocList, or -1 when the document has no such page. */
    @Override
    public int getAbsolutePageIndex(String docId, int page) {
        for (DocModel model : getDocList()) {
            if (model.docId.equals(docId) && model.page == page) return model.index;
        }
        return -1;
    }

    @Override
    public void requestDocViewUpdate(LPDocViewUpdateModel model) {
        sdkContext.getRoomServer().send("doc_view_update", model);
    }

    @Override
    public boolean hasPPTAuth() {
        switch (sdkContext.getCurrentUser().getType()) {
            case Teacher:
            case Assistant:
                return true;
            default:
                return studentPPTAuth.contains(sdkContext.getCurrentUser().getNumber());
        }
    }

    @Override
    public Observable<List<String>> getPublishSubjectOfStudentPPTAuth() {
        return sdkContext.getRoomServer().getObservableOf("student_ppt_auth")
                .map(signal -> gson.<List<String>>fromJson(signal.get("user_numbers"), new TypeToken<List<String>>() {}.getType()));
    }

    @Override
    public boolean isContainH5PPTDoc(String docId) {
        for (DocModel model : getDocList()) {
            if (model.docId.equals(docId)) return model.pptUrl != null;
        }
        return false;
    }

    @Override
    public void setCurrentCNDUrl(String url) {
        AliYunLogHelper.getInstance().addDebugLog("ppt cdn " + url);
    }

    @Override
    public void addPPTLoadFailedRecord(String url) {
        AliYunLogHelper.getInstance().addErrorLog("ppt load failed " + url);
    }
}
