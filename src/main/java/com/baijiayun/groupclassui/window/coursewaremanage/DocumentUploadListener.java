/*
 * Takes one document's upload callbacks and passes them to the presenter's view, keyed by the file
 * path. Translation progress is announced once with startTranslate before its first figure. Both
 * success and failure drop the path from the presenter's uploading map and then call
 * continueUploadQueue, so the queue moves on either way. Success also removes the grid cell;
 * failure keeps it and shows the error.
 */
package com.baijiayun.groupclassui.window.coursewaremanage;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.groupclassui.model.UploadingDocumentModel;
import com.baijiayun.livecore.viewmodels.DocListVM;

/**
 * One document's upload: its progress and then the room's conversion shown on its grid cell; at
 * its end, done or failed, the next queued document starts.
 */
class DocumentUploadListener implements DocListVM.UploadListener {
    final CourseManagePresenter presenter;
    final UploadingDocumentModel model;
    /**
     * Starts false, so the first translation callback switches the cell from uploading to
     * converting.
     */
    private boolean translating;

    DocumentUploadListener(CourseManagePresenter presenter, UploadingDocumentModel model) {
        this.presenter = presenter;
        this.model = model;
    }

    @Override
    public void onUploadProgress(int percent) {
        presenter.view.uploadProgress(model.getFilePath(), percent);
    }

    @Override
    public void onTranslateProgress(int percent) {
        if (!translating) {
            translating = true;
            presenter.view.startTranslate(model.getFilePath());
        }
        presenter.view.translateProgress(model.getFilePath(), percent);
    }

    @Override
    public void onSuccess(String docId) {
        presenter.disposablesOfUploading.remove(model.getFilePath());
        presenter.view.removeUploadDocument(model.getFilePath());
        presenter.continueUploadQueue();
    }

    @Override
    public void onFailure(HttpException e) {
        presenter.disposablesOfUploading.remove(model.getFilePath());
        presenter.view.uploadFailure(e, model.getFilePath());
        presenter.continueUploadQueue();
    }
}
