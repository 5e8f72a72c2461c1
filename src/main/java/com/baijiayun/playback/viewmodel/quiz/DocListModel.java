/*
 * Turns each received document list into a flat list of page items, one DocItem for every entry of
 * a document's "pages" array. Documents keep their received order, and pages are numbered from 0
 * within each document. The raw list is kept for getListModels, and the flattened list goes into a
 * BehaviorSubject that getDocItems reads and getObservableOfDocItems exposes. The subscription is
 * not moved to another thread, so onDocList runs on whatever thread the room server emits on.
 */
package com.baijiayun.playback.viewmodel.quiz;

import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.viewmodel.DocListVM;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The recorded documents ("doc_add": doc {id, name, ppt_url, pages: [picture url, ...]}), and
 * every page of each as a DocItem, in order.
 */
public class DocListModel implements DocListVM {
    /**
     * Volatile, so a reader on another thread sees the list last set by onDocList.
     */
    private volatile List<LPResRoomDocListModel> listModels = new ArrayList<>();
    private final BehaviorSubject<List<DocItem>> docItems = BehaviorSubject.create();
    private final Disposable disposable;

    public static class DocItem {
        public String docId;
        public int page;
        public String name;
        /** The page's picture. */
        public String url;
        /** The animated document's page, when the document has one. */
        public String pptUrl;
    }

    public DocListModel(LPSDKContext sdkContext) {
        disposable = sdkContext.getRoomServer().getObservableOfDocList().subscribe(this::onDocList);
    }

    private void onDocList(List<LPResRoomDocListModel> docs) {
        listModels = docs;
        List<DocItem> items = new ArrayList<>();
        // Example: document A with 2 pages and document B with 1 give the items A/0, A/1 and B/0,
        // so an item's index is its position across all documents.
        for (LPResRoomDocListModel model : docs) {
            JsonObject doc = model.doc;
            int page = 0;
            for (JsonElement url : doc.getAsJsonArray("pages")) {
                DocItem item = new DocItem();
                // The id must be present; name and ppt_url are optional, and default to an empty
                // name and a null pptUrl.
                item.docId = doc.get("id").getAsString();
                item.page = page++;
                item.name = doc.has("name") ? doc.get("name").getAsString() : "";
                item.url = url.getAsString();
                item.pptUrl = doc.has("ppt_url") ? doc.get("ppt_url").getAsString() : null;
                items.add(item);
            }
        }
        // Pushed even when empty, so subscribers learn that a list with no pages replaced the old
        // one.
        docItems.onNext(items);
    }

    @Override
    public List<LPResRoomDocListModel> getListModels() {
        return listModels;
    }

    @Override
    public List<DocItem> getDocItems() {
        List<DocItem> items = docItems.getValue();
        // The subject has no value before the first list arrives, so an empty list is returned
        // instead of null.
        return items == null ? new ArrayList<>() : items;
    }

    @Override
    public Observable<List<DocItem>> getObservableOfDocItems() {
        return docItems;
    }

    @Override
    public void destroy() {
        LPRxUtils.dispose(disposable);
    }
}
