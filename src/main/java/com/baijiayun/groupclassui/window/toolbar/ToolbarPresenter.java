package com.baijiayun.groupclassui.window.toolbar;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.model.UploadingImageModel;

import java.util.concurrent.LinkedBlockingQueue;

public class ToolbarPresenter implements ToolbarContract.ToolbarActions {

    private ToolbarContract.ToolbarView view;
    private IRouter iRouter;

    private LinkedBlockingQueue<UploadingImageModel> uploadingImageQueue;

    ToolbarPresenter(ToolbarContract.ToolbarView view) {
        this.view = view;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void destroy() {
        // Calls that publish through the router after this will throw, since iRouter is null.
        iRouter = null;
    }

    @Override
    public void setRouter(IRouter iRouter) {
        this.iRouter = iRouter;
        // A new queue each time the router is set, so pending images from an earlier router are
        // dropped.
        uploadingImageQueue = new LinkedBlockingQueue<>();
        subscribe();
    }

    public void wordEditMode() {
    }

    public void eraseShape() {

    }

    public void documentManage() {

    }

    public void teachingAid() {

    }

    public void groupManage() {
        // Requires setRouter to have been called; otherwise iRouter is null.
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
    }

    public void sendImageShape(String local) {
        UploadingImageModel imageModel = new UploadingImageModel(local, null, null);
        // The unbounded queue always accepts the offer; the image is queued before the upload step
        // runs.
        uploadingImageQueue.offer(imageModel);
        continueUploadQueue();
    }

    private void continueUploadQueue() {

    }
}
