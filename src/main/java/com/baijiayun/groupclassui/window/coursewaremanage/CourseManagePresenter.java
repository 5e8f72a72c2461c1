/*
 * Turns actions in the courseware manager into calls on the live room's document view models: it
 * queues image and PPT uploads, asks the room to place a document or H5 courseware on the shared
 * doc view, and forwards deletions confirmed elsewhere. setRouter must run before the other
 * methods, because it creates the queues and disposable maps they use. subscribe then listens on
 * the router's subjects. destroy disposes the tracked uploads and the delete subscriptions, then
 * drops the view and router, so it must be the last call.
 */
package com.baijiayun.groupclassui.window.coursewaremanage;

import androidx.annotation.NonNull;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.model.UploadingDocumentModel;
import com.baijiayun.groupclassui.model.UploadingImageModel;
import com.baijiayun.livecore.models.LPDocViewElementModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class CourseManagePresenter implements CourseManagePresenterContract {
    private List<LPDocViewElementModel> allH5DocList;
    private List<LPDocViewElementModel> allDocList;
    IRouter iRouter;
    CourseManageView view;
    /**
     * Upload subscriptions keyed by image url or document file path; a repeated key replaces the
     * earlier entry.
     */
    Map<String, Disposable> disposablesOfUploading;
    Map<String, Disposable> disposablesOfRequestProgress;
    private LinkedBlockingQueue<UploadingDocumentModel> uploadingDocumentQueue;
    private LinkedBlockingQueue<UploadingImageModel> uploadingImageQueue;
    private CompositeDisposable deleteDisposables;

    CourseManagePresenter(CourseManageView view) {
        this.view = view;
    }

    /**
     * Starts an upload for every queued image, one after another. It peeks before polling, so a
     * model leaves the queue only after its upload call has returned, then recurses until the
     * queue is empty.
     */
    private void continueUploadImageQueue() {
        UploadingImageModel model = uploadingImageQueue.peek();
        if (model == null) {
            return;
        }
        disposablesOfUploading.put(model.getUrl(), iRouter.getLiveRoom().getDocListVM().uploadImageWithProgress(model.getUrl(), this, new ImageUploadListener(this, model)));
        uploadingImageQueue.poll();
        continueUploadImageQueue();
    }

    /**
     * Starts only the head document upload and returns; any later queued documents wait until this
     * method is called again. The view gets a row for the file path before the upload starts.
     */
    final void continueUploadQueue() {
        UploadingDocumentModel model = uploadingDocumentQueue.poll();
        if (model == null) {
            return;
        }
        view.addUploadDocument(model.getFilePath());
        disposablesOfUploading.put(model.getFilePath(), iRouter.getLiveRoom().getDocListVM().uploadPPTWithProgress(model.getFilePath(), model.isAnimPPT(), this, new DocumentUploadListener(this, model)));
    }

    /**
     * Requires setRouter to have run, since the maps are null until then.
     */
    @Override
    public void destroy() {
        for (Disposable disposable : disposablesOfUploading.values()) {
            LPRxUtils.dispose(disposable);
        }
        for (Disposable disposable : disposablesOfRequestProgress.values()) {
            LPRxUtils.dispose(disposable);
        }
        LPRxUtils.dispose(deleteDisposables);
        view = null;
        iRouter = null;
    }

    /**
     * Builds an element for the chosen document at the top-left corner, a third of the view wide.
     * It asks the room to add it unless the shared doc-view list already holds that doc id.
     */
    @Override
    public void requestDocViewUpdate(LPDocListViewModel.DocModel preDocModel){
        LPDocViewUpdateModel updateModel = new LPDocViewUpdateModel();
        updateModel.docId = preDocModel.docId;
        updateModel.action = "add";
        LPDocViewElementModel updatePreElementModel = new LPDocViewElementModel();
        updatePreElementModel.docId = preDocModel.docId;
        updatePreElementModel.max = 0;
        updatePreElementModel.full = 0;
        updatePreElementModel.width = "0.33";
        //高度按资源宽高比计算
        updatePreElementModel.height = String.valueOf((float) preDocModel.height / preDocModel.width * 0.66f);
        updatePreElementModel.x = "0";
        updatePreElementModel.y = "0";

        // Works on the router's own AllDocViewList, so the add below also changes the list the
        // router holds. When the key is empty, a fresh list is used and is not stored back.
        if (iRouter.getObjectByKey(EventKey.AllDocViewList) != null) {
            allDocList = ((List<LPDocViewElementModel>) iRouter.getObjectByKey(EventKey.AllDocViewList));
        } else {
            allDocList = new ArrayList<>();
        }
        // A doc already on the view makes the call return without sending any request.
        for (LPDocViewElementModel element : allDocList) {
            if (preDocModel.docId.equals(element.docId)) {
                return;
            }
        }

        allDocList.add(updatePreElementModel);
        updateModel.all = allDocList;

        iRouter.getLiveRoom().getDocListVM().requestDocViewUpdate(updateModel);
    }

    @Override
    public void requestH5DocViewUpdate(LPDocumentModel preDocModel) {
        LPDocViewUpdateModel updateModel = new LPDocViewUpdateModel();
        updateModel.docId = preDocModel.id;
        updateModel.action = "add";
        LPDocViewElementModel updatePreElementModel = new LPDocViewElementModel();
        updatePreElementModel.docId = preDocModel.id;
        updatePreElementModel.max = 0;
        updatePreElementModel.full = 0;
        updatePreElementModel.width = "0.33";
        updatePreElementModel.height = "0.5";
        updatePreElementModel.x = "0";
        updatePreElementModel.y = "0";

        if (iRouter.getObjectByKey(EventKey.H5DocView) != null) {
            allH5DocList = ((List<LPDocViewElementModel>) iRouter.getObjectByKey(EventKey.H5DocView));
        } else {
            allH5DocList = new ArrayList<>();
        }

        for (LPDocViewElementModel element : allH5DocList) {
            if (preDocModel.id.equals(element.docId)) {
                return;
            }
        }
        if (allH5DocList.size() > 0) {
            view.notifyExceedH5PPT();
            return;
        }

        // The element goes into both the H5 list and the full doc-view list. The request goes
        // through the H5 courseware view model, carrying the full list.
        allH5DocList.add(updatePreElementModel);
        // The room's doc view keeps the documents open beside it.
        allDocList = iRouter.getObjectByKey(EventKey.AllDocViewList) != null
                ? (List<LPDocViewElementModel>) iRouter.getObjectByKey(EventKey.AllDocViewList) : new ArrayList<>();
        allDocList.add(updatePreElementModel);
        updateModel.all = allDocList;

        iRouter.getLiveRoom().getH5CoursewareVM().requestDocViewUpdate(updateModel);
    }

    @Override
    public void sendImageShape(String url) {
        // Queues the url and drains the image queue at once, so each image upload starts
        // immediately.
        UploadingImageModel model = new UploadingImageModel(url, null, null);
        uploadingImageQueue.offer(model);
        continueUploadImageQueue();
    }

    @Override
    public void sendPPTDocument(@NonNull String path, boolean isAnimPPT) {
        // Queues the document and starts the queue's head. If earlier documents are still queued,
        // the upload started is one of those, not necessarily this one.
        UploadingDocumentModel model = new UploadingDocumentModel(path);
        model.setAnimPPT(isAnimPPT);
        uploadingDocumentQueue.offer(model);
        continueUploadQueue();
    }

    /**
     * The manager's deletions go to the room: pictures ("a,b") that are documents of the room and
     * the documents and H5 coursewares chosen. Only what is published from now on is deleted.
     */
    @Override
    public void subscribe() {
        deleteDisposables = new CompositeDisposable();
        deleteDisposables.add(newValues(EventKey.CouresewareBitmapShapeConfirm).ofType(String.class).subscribe(ids -> {
            // Each id of the comma-separated string is deleted only when it matches a document in
            // the room's current list. With "a,b" and only b listed, only b is deleted.
            for (String id : ids.split(",")) {
                for (LPDocListViewModel.DocModel docModel : iRouter.getLiveRoom().getDocListVM().getDocList()) {
                    if (id.equals(docModel.docId)) {
                        iRouter.getLiveRoom().getDocListVM().deleteDocument(id);
                        break;
                    }
                }
            }
        }));
        // Every id in the list is cast to String and deleted without checking the room's list.
        deleteDisposables.add(newValues(EventKey.CoursewareDocumentDeleteConfirm).ofType(List.class).subscribe(ids -> {
            for (Object id : ids) {
                iRouter.getLiveRoom().getDocListVM().deleteDocument((String) id);
            }
        }));
        // H5 ids are deleted the same way but through the H5 courseware view model.
        deleteDisposables.add(newValues(EventKey.CoursewareH5DocumentDeleteConfirm).ofType(List.class).subscribe(ids -> {
            for (Object id : ids) {
                iRouter.getLiveRoom().getH5CoursewareVM().deleteDocument((String) id);
            }
        }));
    }

    /** The key's values published from now on, not the one it holds. */
    Observable<Object> newValues(EventKey key) {
        BehaviorSubject<Object> subject = iRouter.getSubjectByKey(key);
        // A BehaviorSubject replays its latest value on subscribe. Skipping one only when a value
        // is held drops that replay and none of the values published later.
        return subject.skip(subject.hasValue() ? 1 : 0);
    }

    @Override
    public void setRouter(IRouter iRouter) {
        // Calling this again replaces the queues and maps with new empty ones.
        this.iRouter = iRouter;
        uploadingDocumentQueue = new LinkedBlockingQueue<>();
        uploadingImageQueue = new LinkedBlockingQueue<>();
        disposablesOfUploading = new HashMap<>();
        disposablesOfRequestProgress = new HashMap<>();
    }

    public void docVisibleChange(String docId) {

    }
}
