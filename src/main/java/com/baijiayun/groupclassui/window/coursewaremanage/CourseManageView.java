package com.baijiayun.groupclassui.window.coursewaremanage;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.groupclassui.base.BasePresenter;
import com.baijiayun.groupclassui.base.BaseView;

/** The courseware manager as its presenter drives it: uploads in the grid and their progress. */
public interface CourseManageView extends BaseView<BasePresenter> {
    /**
     * Every call names its upload by the same string; for pictures it is the picture's url.
     */
    void addUploadDocument(String path);

    void removeUploadDocument(String path);

    void notifyExceedH5PPT();

    void startTranslate(String path);

    void translateProgress(String path, int progress);

    void uploadProgress(String path, int progress);

    void uploadFailure(HttpException e, String path);
}
