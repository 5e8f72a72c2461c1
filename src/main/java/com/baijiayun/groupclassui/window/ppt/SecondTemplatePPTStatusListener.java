/*
 * Keeps a PPTWindowForSecondTemplate in step with its PPTView's status callbacks. On attach, it
 * copies the window's paint settings into the view and locks touch for students. On each page
 * change, it updates the page label, the remarks and the blackboard. An H5 page-count callback
 * sets a flag, and after that later page changes no longer hide the page info for H5 documents.
 */
package com.baijiayun.groupclassui.window.ppt;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

class SecondTemplatePPTStatusListener implements PPTView.PPTStatusListener {

    final PPTWindowForSecondTemplate template;

    SecondTemplatePPTStatusListener(PPTWindowForSecondTemplate template) {
        this.template = template;
    }

    @Override
    public void onPPTViewAttached() {
        // Copies each stroke width, the color, text size, shape type and edit mode from
        // shapePaint, so the newly attached view draws with the window's current settings.
        template.pptView.setCustomShapeStrokeWidth(template.shapePaint.getCustomStrokeWidth());
        template.pptView.setShapeStrokeWidth(template.shapePaint.getDoodleStrokeWidth());
        template.pptView.setPaintColor(template.shapePaint.getShapeColor());
        template.pptView.setPaintTextSize(template.shapePaint.getTextSize());
        template.pptView.setShapeType(template.shapePaint.getShapeType());
        template.pptView.setPPTEditMode(template.shapePaint.getPPtEditMode());
        // Students get neither fling nor touch on the slides; the PPT auth view is then set from
        // the doc list's current auth state.
        if (template.iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
            template.pptView.setFlingEnable(false);
            template.pptView.changeTouchAble(false);
        }
        template.setPPTAuthView(template.iRouter.getLiveRoom().getDocListVM().hasPPTAuth());
    }

    @Override
    public void onPageChange(LPAnimPPTPageChangeEndModel animPPTPageChangeEndModel, String serial) {
        // Turns a doc id and a doc-relative page into an index in the flat doc list. An index past
        // the end skips the label and remark updates and only refreshes the blackboard.
        int docPageIndex = template.iRouter.getLiveRoom().getDocListVM().getAbsolutePageIndex(animPPTPageChangeEndModel.docId, animPPTPageChangeEndModel.page);
        if (docPageIndex >= template.iRouter.getLiveRoom().getDocListVM().getDocList().size()) {
            template.updateBlackBoard(animPPTPageChangeEndModel);
            return;
        }
        LPDocListViewModel.DocModel docModel = template.iRouter.getLiveRoom().getDocListVM().getDocList().get(docPageIndex);
        // Pages in the model are zero-based, so page 2 of a 10-page doc reads "3/10".
        String pageText = (animPPTPageChangeEndModel.page + 1) + "/" + docModel.totalPage;
        template.pptPage.setText(pageText);
        template.updateRemarkInfo(serial);
        // For an H5 PPT doc whose page count has not been reported yet, the page info is hidden
        // and shouldHidePageView is set. Once onH5PageCountChange has run, this branch no longer
        // fires.
        if (template.iRouter.getLiveRoom().getDocListVM().isContainH5PPTDoc(animPPTPageChangeEndModel.docId)
                && !template.hasPageCountChangeCallback) {
            template.shouldHidePageView = true;
            template.updatePageInfoVisibility(false);
        }
        template.updateBlackBoard(animPPTPageChangeEndModel);
    }

    @Override
    public void onH5PageCountChange(String docId, int totalPage) {
        template.hasPageCountChangeCallback = true;
    }
}
