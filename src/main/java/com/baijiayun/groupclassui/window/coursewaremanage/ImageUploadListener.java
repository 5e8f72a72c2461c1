/*
 * Passes one picture's upload progress to the view, keyed by its url, and drops that url from the
 * presenter's uploading map on either outcome. Translation progress is ignored.
 */
package com.baijiayun.groupclassui.window.coursewaremanage;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.groupclassui.model.UploadingImageModel;
import com.baijiayun.livecore.viewmodels.DocListVM;

/** One picture's upload: the room adds it as a document, which the grid shows; a failure is told. */
class ImageUploadListener implements DocListVM.UploadListener {
    final CourseManagePresenter presenter;
    final UploadingImageModel model;

    ImageUploadListener(CourseManagePresenter presenter, UploadingImageModel model) {
        this.presenter = presenter;
        this.model = model;
    }

    @Override
    public void onUploadProgress(int percent) {
        presenter.view.uploadProgress(model.getUrl(), percent);
    }

    @Override
    public void onTranslateProgress(int percent) {
    }

    @Override
    public void onSuccess(String docId) {
        // Success only stops the tracking; the view gets no callback here.
        presenter.disposablesOfUploading.remove(model.getUrl());
    }

    @Override
    public void onFailure(HttpException e) {
        presenter.disposablesOfUploading.remove(model.getUrl());
        // The model is marked failed before the view is told, so the view sees the failed status.
        model.setStatus(UploadingImageModel.STATUS_FAILED);
        presenter.view.uploadFailure(e, model.getUrl());
    }
}
