/*
 * Keeps the room's documents as a flat list of pages, the whiteboard first, in a BehaviorSubject.
 * The constructor subscribes to the room server's document, page and PPT-auth signals, then asks
 * for the full list. Each document added or deleted sets off another full request rather than an
 * edit in place. Page changes update a page map by docId and are republished. Uploads are HTTP
 * posts that report progress to a listener on the main thread.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiahulian.common.networkv2.BJProgressRequestBody;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.network.LPRoomServer;
import com.baijiayun.livecore.viewmodels.DocListVM;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The room's documents, page by page, as the server lists them; the list is asked for when the
 * view model is made and follows each document added or deleted. It also keeps the page each
 * document is on, as the room's page changes set it.
 */
public class LPDocListViewModel implements DocListVM {
    private static final Gson gson = new Gson();
    private final LPSDKContext sdkContext;
    /**
     * Holds the latest list so getDocList can read it at once. Until the first doc_all_res it
     * holds only the whiteboard.
     */
    private final BehaviorSubject<List<DocModel>> docList;
    /**
     * Replaced, not edited, by each student_ppt_auth signal. It starts empty, so no student has
     * auth before the first signal.
     */
    private List<String> studentPPTAuth = new ArrayList<>();
    /** The page each document is on in the room, by docId. */
    private final Map<String, Integer> currentPages = new ConcurrentHashMap<>();
    /**
     * A PublishSubject, so subscribers get only the page changes that happen after they subscribe;
     * nothing is replayed.
     */
    private final PublishSubject<LPAnimPPTPageChangeEndModel> pageChanges = PublishSubject.create();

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
        /** Page within the document; index is the page its shapes are kept under. */
        public int page;
        public int index;
        /**
         * The list builder sets pageId and index equal to page, the 0-based page within the
         * document.
         */
        public int pageId;
        public int totalPage;
        /** The speaker's notes for the page. */
        public String remark;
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
        /**
         * The number of pages. A count of 0 adds no entries for the document.
         */
        int pageCount;
        /**
         * Notes by page. The list may be null or shorter than pageCount, in which case the missing
         * pages get a null remark.
         */
        List<String> remarks;
    }

    /** The whiteboard's one page, on the room's whiteboard background. */
    private DocModel whiteboard() {
        // A new object on each call. Its page and index stay 0, so getAbsolutePageIndex("0", 0)
        // returns 0.
        DocModel board = new DocModel();
        board.docId = "0";
        board.name = "whiteboard";
        board.url = sdkContext.getRoomInfo().whiteboardBackgroundUrl;
        board.totalPage = 1;
        return board;
    }

    public LPDocListViewModel(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
        // The default value means getDocList never returns null, even before the server answers.
        docList = BehaviorSubject.createDefault(Collections.singletonList(whiteboard()));
        LPRoomServer server = sdkContext.getRoomServer();
        server.getObservableOf("doc_all_res").subscribe(signal -> {
            if (signal.has("pages")) {
                // Entries are merged into the map, not replacing it: a document missing from
                // "pages" keeps its previous page, and no entry is ever removed.
                currentPages.putAll(gson.<Map<String, Integer>>fromJson(signal.get("pages"), new TypeToken<Map<String, Integer>>() {}.getType()));
            }
            // The list is rebuilt from scratch each time. For example, documents A of 2 pages and
            // B of 3 give [board, A0, A1, B0, B1, B2], so page 1 of B sits at absolute index 4.
            List<Document> documents = gson.fromJson(signal.get("doc_list"), new TypeToken<List<Document>>() {}.getType());
            List<DocModel> pages = new ArrayList<>();
            pages.add(whiteboard());
            for (Document document : documents) {
                for (int page = 0; page < document.pageCount; page++) {
                    DocModel model = new DocModel();
                    model.docId = document.id;
                    model.name = document.name;
                    model.ext = document.ext;
                    // Each page's image address is the document url plus "/" and the 0-based page.
                    model.url = document.url + "/" + page;
                    model.pptUrl = document.pptUrl;
                    model.width = document.width;
                    model.height = document.height;
                    model.page = page;
                    model.pageId = page;
                    model.index = page;
                    model.totalPage = document.pageCount;
                    // The guard gives a null remark when notes are absent or run out before the
                    // last page.
                    model.remark = document.remarks == null || page >= document.remarks.size() ? null : document.remarks.get(page);
                    pages.add(model);
                }
            }
            // Emits the whole new list, which replaces the previous one in the subject.
            docList.onNext(pages);
        });
        // Both signals trigger a fresh doc_all_req. The answer goes through the doc_all_res
        // handler above, which rebuilds the entire list.
        server.getObservableOf("doc_add", "doc_del").subscribe(signal -> server.send(LPRoomServer.signal("doc_all_req")));
        server.getObservableOf("page_change").subscribe(signal -> {
            LPAnimPPTPageChangeEndModel model = gson.fromJson(signal, LPAnimPPTPageChangeEndModel.class);
            model.useRelativePage = true;
            // The page is recorded before it is emitted, so a subscriber calling getCurrentPage
            // inside onNext already sees it.
            currentPages.put(model.docId, model.page);
            pageChanges.onNext(model);
        });
        // This subscription keeps studentPPTAuth current for hasPPTAuth and requestStudentPPTAuth.
        getPublishSubjectOfStudentPPTAuth().subscribe(numbers -> studentPPTAuth = numbers);
        // Sent only after every subscription above is in place.
        server.send(LPRoomServer.signal("doc_all_req"));
    }

    @Override
    public List<DocModel> getDocList() {
        return docList.getValue();
    }

    @Override
    public Observable<List<DocModel>> getObservableOfDocListChanged() {
        // skip(1) drops the value the BehaviorSubject replays on subscription, so subscribers see
        // only lists that come later.
        return docList.skip(1);
    }

    /** Index of the page in getDocList, or -1 when the document has no such page. */
    @Override
    public int getAbsolutePageIndex(String docId, int page) {
        List<DocModel> list = getDocList();
        // Scans the current list in order and returns the first entry matching both docId and
        // page.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).docId.equals(docId) && list.get(i).page == page) return i;
        }
        return -1;
    }

    @Override
    public int getCurrentPage(String docId) {
        Integer page = currentPages.get(docId);
        // Gives 0 for a document that has had neither a page_change nor a "pages" entry yet.
        return page == null ? 0 : page;
    }

    @Override
    public void requestPageChange(String docId, int page) {
        JsonObject signal = LPRoomServer.signal("page_change");
        signal.addProperty("docId", docId);
        signal.addProperty("page", page);
        // Only sends the request. currentPages changes only when a page_change signal arrives from
        // the room.
        sdkContext.getRoomServer().send(signal);
    }

    @Override
    public Observable<LPAnimPPTPageChangeEndModel> getObservableOfPageChange() {
        return pageChanges;
    }

    @Override
    public String getPPTHost() {
        return sdkContext.getRoomInfo().pptHost;
    }

    @Override
    public List<String> getPPTBackupHosts() {
        return sdkContext.getRoomInfo().pptBackupHosts;
    }

    @Override
    public Disposable uploadPPTWithProgress(String path, boolean isAnimPPT, Object tag, UploadListener listener) {
        return upload(path, isAnimPPT, listener);
    }

    @Override
    public Disposable uploadImageWithProgress(String path, Object tag, UploadListener listener) {
        // Both upload kinds share upload. A picture passes false, so the query carries anim=0.
        return upload(path, false, listener);
    }

    /**
     * Posts the file to the room's /doc/upload; the sent bytes give the upload's percent, the
     * answer's lines the conversion's ({"progress": n}) and its end ({"code": 0, "data": {"fid"}}).
     */
    private Disposable upload(String path, boolean isAnimPPT, UploadListener listener) {
        File file = new File(path);
        return Observable.<JsonObject>create(emitter -> {
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            RequestBody counted = new BJProgressRequestBody(body, (sent, total) -> {
                JsonObject progress = new JsonObject();
                // Percent from the bytes sent. For example, 512 of 2048 gives 25. Math.max keeps a
                // total of 0 from dividing by zero.
                progress.addProperty("upload", (int) (sent * 100 / Math.max(1, total)));
                emitter.onNext(progress);
            });
            Request request = new Request.Builder().url(sdkContext.getApiBaseUrl() + "/doc/upload?room_id=" + sdkContext.getRoomInfo().roomId
                    + "&anim=" + (isAnimPPT ? 1 : 0) + "&name=" + URLEncoder.encode(file.getName(), "UTF-8")).post(counted).build();
            // A blocking call, made on the io thread given by subscribeOn. The try-with-resources
            // closes the response.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                BufferedReader reader = new BufferedReader(response.body().charStream());
                for (String line; (line = reader.readLine()) != null; ) {
                    JsonObject reply = JsonParser.parseString(line).getAsJsonObject();
                    // Each line of the answer is one JSON object. A line with a code other than 0
                    // ends the upload with an IOException carrying the server's msg.
                    if (reply.has("code") && reply.get("code").getAsInt() != 0) throw new IOException(reply.get("msg").getAsString());
                    emitter.onNext(reply);
                }
            }
            // Completes once the answer has no more lines. The listener has no callback for
            // completion.
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(reply -> {
            // Dispatch runs on the main thread. Only locally built objects carry "upload" and
            // conversion lines carry "progress"; any other line is taken as the end and read for
            // data.fid.
            if (reply.has("upload")) listener.onUploadProgress(reply.get("upload").getAsInt());
            else if (reply.has("progress")) listener.onTranslateProgress(reply.get("progress").getAsInt());
            else listener.onSuccess(reply.getAsJsonObject("data").get("fid").getAsString());
        }, e -> listener.onFailure(new HttpException(e)));
    }

    @Override
    public void deleteDocument(String docId) {
        JsonObject signal = LPRoomServer.signal("doc_del");
        signal.addProperty("id", docId);
        // Only sends the request. The list changes when a doc_del signal arrives from the room and
        // sets off a full reload.
        sdkContext.getRoomServer().send(signal);
    }

    @Override
    public void requestDocViewUpdate(LPDocViewUpdateModel model) {
        sdkContext.getRoomServer().send("doc_view_update", model);
    }

    @Override
    public boolean hasPPTAuth() {
        // Teachers and assistants always have auth. Everyone else has it only when their number is
        // in the latest auth list.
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
        // Each call maps the room server's stream anew, reading the user_numbers array into a
        // list.
        return sdkContext.getRoomServer().getObservableOf("student_ppt_auth")
                .map(signal -> gson.<List<String>>fromJson(signal.get("user_numbers"), new TypeToken<List<String>>() {}.getType()));
    }

    @Override
    public void requestStudentPPTAuth(String userNumber, boolean auth) {
        // Works on a copy, so the local list changes only when the room's signal comes back.
        // Remove-then-add avoids duplicates: from [a, b], granting c gives [a, b, c], granting a
        // gives [b, a], and revoking b gives [a].
        List<String> numbers = new ArrayList<>(studentPPTAuth);
        numbers.remove(userNumber);
        if (auth) numbers.add(userNumber);
        JsonObject signal = LPRoomServer.signal("student_ppt_auth");
        signal.add("user_numbers", gson.toJsonTree(numbers));
        sdkContext.getRoomServer().send(signal);
    }

    @Override
    public boolean isContainH5PPTDoc(String docId) {
        for (DocModel model : getDocList()) {
            // The first page with the docId decides, and every page of a document has the same
            // pptUrl. The whiteboard and unknown ids give false.
            if (model.docId.equals(docId)) return model.pptUrl != null;
        }
        return false;
    }

    @Override
    public void setCurrentCNDUrl(String url) {
        // Only writes the url to the debug log; nothing is kept.
        AliYunLogHelper.getInstance().addDebugLog("ppt cdn " + url);
    }

    @Override
    public void addPPTLoadFailedRecord(String url) {
        // Only writes the failed url to the error log; nothing is kept or retried.
        AliYunLogHelper.getInstance().addErrorLog("ppt load failed " + url);
    }
}
