/*
 * Turns toolbar actions into events on the router's subjects and uploads chosen images one at a
 * time. setRouter must run first: it stores the router and creates the upload queue, and every
 * action method uses the router. sendImageShape queues a local path, and continueUploadQueue
 * uploads the head while no upload is running. destroy drops the router and disposes the running
 * upload.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.graphics.BitmapFactory;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.model.UploadingImageModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.utils.LPRxUtils;

import java.util.concurrent.LinkedBlockingQueue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class ToolbarPresenter implements ToolbarContract.ToolbarActions {

    private ToolbarContract.ToolbarView view;
    /**
     * Null before setRouter and after destroy; continueUploadQueue returns early while it is null.
     */
    private IRouter iRouter;

    /**
     * Paths waiting for upload. The head stays in the queue until its upload ends, so peek finds
     * the running one.
     */
    private LinkedBlockingQueue<UploadingImageModel> uploadingImageQueue;
    /** The upload of the queue's head while it runs. */
    private Disposable uploadDisposable;

    ToolbarPresenter(ToolbarContract.ToolbarView view) {
        this.view = view;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void destroy() {
        iRouter = null;
        LPRxUtils.dispose(uploadDisposable);
    }

    @Override
    public void setRouter(IRouter iRouter) {
        this.iRouter = iRouter;
        // A fresh queue is made on every setRouter call, so images queued before it are dropped.
        uploadingImageQueue = new LinkedBlockingQueue<>();
        subscribe();
    }

    public void wordEditMode() {
        iRouter.getSubjectByKey(EventKey.DrawTextEnable).onNext(true);
    }

    public void eraseShape() {
        iRouter.getSubjectByKey(EventKey.EraseShape).onNext(true);
    }

    public void documentManage() {
        iRouter.getSubjectByKey(EventKey.CoursewareManageEnable).onNext(true);
    }

    public void teachingAid() {
        iRouter.getSubjectByKey(EventKey.OpenToolbox).onNext(true);
    }

    public void groupManage() {
        iRouter.getSubjectByKey(EventKey.GroupManageLayout).onNext(true);
    }

    @Override
    public void graphDrawMode() {
        iRouter.getSubjectByKey(EventKey.GraphMenuEnable).onNext(true);
    }

    @Override
    public void selectMode(boolean on) {
        iRouter.getSubjectByKey(EventKey.SelectModeEnable).onNext(on);
    }

    @Override
    public void lineDrawMode(DrawLineMode drawLineMode) {
        iRouter.getSubjectByKey(EventKey.DrawLineModeEnable).onNext(drawLineMode);
    }

    public void laserDrawMode() {
        iRouter.getSubjectByKey(EventKey.LaserDrawEnable).onNext(true);
    }

    public void sendImageShape(String local) {
        UploadingImageModel imageModel = new UploadingImageModel(local, null, null);
        uploadingImageQueue.offer(imageModel);
        continueUploadQueue();
    }

    /**
     * Uploads the queue's images one at a time through the room; each uploaded goes on the
     * blackboard as a bitmap shape of the picture's size. A failed one is dropped.
     */
    private void continueUploadQueue() {
        // Allows one upload at a time: a live disposable means the head is still uploading, and
        // its completion calls back here.
        if (iRouter == null || (uploadDisposable != null && !uploadDisposable.isDisposed())) return;
        UploadingImageModel imageModel = uploadingImageQueue.peek();
        if (imageModel == null) return;
        uploadDisposable = iRouter.getLiveRoom().getChatVM().uploadImage(imageModel.getUrl())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode reads the file's size without allocating pixels; e.g. a
                    // 1920x1080 photo fills outWidth with 1920 and outHeight with 1080.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageModel.getUrl(), options);
                    LPUploadDocModel uploadDocModel = new LPUploadDocModel();
                    uploadDocModel.url = url;
                    uploadDocModel.width = options.outWidth;
                    uploadDocModel.height = options.outHeight;
                    // Cleared before the next call, so the live-upload check lets
                    // continueUploadQueue start the following image.
                    uploadDone();
                    iRouter.getSubjectByKey(EventKey.GraphBitmapEnable).onNext(uploadDocModel);
                    continueUploadQueue();
                }, error -> {
                    // On failure the image is dropped and the queue moves on, so one bad file does
                    // not stall it.
                    uploadDone();
                    continueUploadQueue();
                });
    }

    /**
     * Removes the finished head and frees the slot for the next upload.
     */
    private void uploadDone() {
        uploadingImageQueue.poll();
        uploadDisposable = null;
    }
}
