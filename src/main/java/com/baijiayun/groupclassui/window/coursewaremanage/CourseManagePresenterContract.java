/*
 * Requests the courseware manager makes of its presenter: refresh a shown document or an H5
 * document, send a picture as a shape, and send a PPT file, animated or not.
 */
package com.baijiayun.groupclassui.window.coursewaremanage;

import com.baijiayun.groupclassui.base.BasePresenter;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

/** What the courseware manager asks of its presenter. */
public interface CourseManagePresenterContract extends BasePresenter {
    void requestDocViewUpdate(LPDocListViewModel.DocModel docModel);

    void requestH5DocViewUpdate(LPDocumentModel docModel);

    void sendImageShape(String path);

    void sendPPTDocument(String path, boolean isAnimPPT);
}
