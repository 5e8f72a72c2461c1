/*
 * Turns replayed signal lists into typed RxJava streams for the view models, and forwards their
 * requests to the engine. With a list type (doc_list, shape_list, user_list, message_list),
 * dispatch emits the batch on one stream. With any other type, including null, each signal goes
 * through the private switch by its own message type. Broadcasts and class start or end are
 * emitted on the shared LPGlobalVM. The doc list and page change keep their latest value for late
 * subscribers; every other subject reaches only current subscribers.
 */
package com.baijiayun.playback.context;

import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.playback.bean.models.LPAnswerSheetModel;
import com.baijiayun.playback.bean.models.LPMediaModel;
import com.baijiayun.playback.bean.models.LPPresenterChangeModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomNoticeModel;
import com.baijiayun.playback.signalanalysisengine.SAEngine;
import com.baijiayun.playback.signalanalysisengine.signal.DocSignal;
import com.baijiayun.playback.signalanalysisengine.signal.SignalMessage;

import com.baijiayun.playback.bean.models.LPKVModel;
import com.baijiayun.playback.util.PBJsonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/**
 * The playback room's server: the recorded signals as the live room server's streams, and the
 * requests the engine answers. Documents and the page are kept for late subscribers.
 */
public class LPRoomServer {
    /**
     * Answers the notice, doc shape and user list requests.
     */
    private final SAEngine engine;
    private final LPGlobalVM globalVM;
    /**
     * PublishSubjects: a value emitted while nobody subscribes is lost.
     */
    final PublishSubject<LPMediaModel> media = PublishSubject.create();
    final PublishSubject<LPMediaModel> mediaRepublish = PublishSubject.create();
    final PublishSubject<LPPresenterChangeModel> presenterChange = PublishSubject.create();
    final PublishSubject<LPResRoomNoticeModel> noticeChange = PublishSubject.create();
    /**
     * BehaviorSubject: a subscriber that comes after the documents were replayed, such as a newly
     * made PPT view, still gets the last list at once.
     */
    final BehaviorSubject<List<LPResRoomDocListModel>> docList = BehaviorSubject.create();
    /**
     * Likewise replays the last page change to late subscribers.
     */
    final BehaviorSubject<DocSignal> pageChange = BehaviorSubject.create();
    final PublishSubject<List<? extends SignalMessage>> shapes = PublishSubject.create();
    final PublishSubject<List<? extends SignalMessage>> users = PublishSubject.create();
    final PublishSubject<List<LPMessageModel>> messages = PublishSubject.create();
    final PublishSubject<Boolean> clearCache = PublishSubject.create();
    final PublishSubject<Boolean> clearMessages = PublishSubject.create();
    final PublishSubject<LPAnswerSheetModel> answerSheet = PublishSubject.create();

    public LPRoomServer(SAEngine engine, LPGlobalVM globalVM) {
        this.engine = engine;
        this.globalVM = globalVM;
    }

    /** Signals the engine replays: typed lists, or (type null) signals named by their message type. */
    public void dispatch(List<? extends SignalMessage> signals, String type) {
        if ("doc_list".equals(type)) {
            List<LPResRoomDocListModel> docs = new ArrayList<>();
            for (SignalMessage signal : signals) {
                // Page changes arrive inside the doc list batch and are cast to DocSignal; every
                // other signal is document JSON parsed with the shared Gson.
                if ("page_change".equals(signal.getType())) {
                    pageChange.onNext((DocSignal) signal);
                } else {
                    docs.add(PBJsonUtils.gson.fromJson(signal.getData(), LPResRoomDocListModel.class));
                }
            }
            // An empty list is never emitted, so a batch of only page changes emits just those.
            if (!docs.isEmpty()) docList.onNext(docs);
        } else if ("shape_list".equals(type)) {
            if (!signals.isEmpty()) shapes.onNext(signals);
        } else if ("user_list".equals(type)) {
            if (!signals.isEmpty()) users.onNext(signals);
        } else if ("message_list".equals(type)) {
            // Each signal's data is parsed into one LPMessageModel, keeping batch order.
            List<LPMessageModel> list = new ArrayList<>();
            for (SignalMessage signal : signals) {
                list.add(PBJsonUtils.gson.fromJson(signal.getData(), LPMessageModel.class));
            }
            if (!list.isEmpty()) messages.onNext(list);
        } else {
            for (SignalMessage signal : signals) {
                dispatch(signal);
            }
        }
    }

    private void dispatch(SignalMessage signal) {
        Gson gson = PBJsonUtils.gson;
        // Types not matched here are ignored without error.
        switch (signal.getType()) {
            case "mock_clear_cache":
                clearCache.onNext(true);
                break;
            case "mock_clear_message_only":
                clearMessages.onNext(true);
                break;
            case "notice_change":
                noticeChange.onNext(gson.fromJson(signal.getData(), LPResRoomNoticeModel.class));
                break;
            case "media_publish":
                media.onNext(gson.fromJson(signal.getData(), LPMediaModel.class));
                break;
            case "media_republish":
                mediaRepublish.onNext(gson.fromJson(signal.getData(), LPMediaModel.class));
                break;
            case "presenter_change":
                presenterChange.onNext(gson.fromJson(signal.getData(), LPPresenterChangeModel.class));
                break;
            case "broadcast_receive":
                globalVM.broadcast.onNext(gson.fromJson(signal.getData(), LPKVModel.class));
                break;
            case "class_start":
            case "class_end":
                // Both types share one case: class_start emits true, class_end false.
                globalVM.playMedia.onNext("class_start".equals(signal.getType()));
                break;
            case "answer_start":
                answerSheet.onNext(gson.fromJson(signal.getData(), LPAnswerSheetModel.class));
                break;
        }
    }

    public Observable<LPMediaModel> getObservableOfMedia() {
        return media;
    }

    public Observable<LPMediaModel> getObservableOfMediaRepublish() {
        return mediaRepublish;
    }

    public Observable<LPPresenterChangeModel> getObservableOfPresenterChange() {
        return presenterChange;
    }

    public Observable<LPResRoomNoticeModel> getObservableOfNoticeChange() {
        return noticeChange;
    }

    public Observable<List<LPResRoomDocListModel>> getObservableOfDocList() {
        return docList;
    }

    public Observable<DocSignal> getObservableOfPageChange() {
        return pageChange;
    }

    /** Shape signals ("shape_add", "shape_del") of the page replayed. */
    public Observable<List<? extends SignalMessage>> getObservableOfShapes() {
        return shapes;
    }

    /** "user_in" and "user_out" signals. */
    public Observable<List<? extends SignalMessage>> getObservableOfUsers() {
        return users;
    }

    public Observable<List<LPMessageModel>> getObservableOfMessages() {
        return messages;
    }

    /** A seek: all replayed state is to be dropped, the state at the new time follows. */
    public Observable<Boolean> getObservableOfClearCache() {
        return clearCache;
    }

    /** The message mode changed: the messages are to be dropped, those to show follow. */
    public Observable<Boolean> getObservableOfClearMessages() {
        return clearMessages;
    }

    public Observable<LPAnswerSheetModel> getObservableOfAnswerSheet() {
        return answerSheet;
    }

    /**
     * Forwarded to the engine unchanged.
     */
    public void requestNotice() {
        engine.requestAnnouncement();
    }

    public void requestDocShapes(String docId, int page) {
        engine.requestDocShapes(docId, page);
    }

    public void requestUserList() {
        engine.requestUserList();
    }
}
