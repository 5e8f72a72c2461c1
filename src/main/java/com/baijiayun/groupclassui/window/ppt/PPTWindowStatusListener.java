/*
 * Forwards PPTView status callbacks for one PPTWindow into that window's package-private state and
 * footer views. onPPTViewAttached copies the current ShapePaint settings into the view and applies
 * role-based touch and authorization. onPageChange updates the page label and remarks text.
 */
package com.baijiayun.groupclassui.window.ppt;

import android.text.TextUtils;
import android.view.View;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.ppt.PPTView;

class PPTWindowStatusListener implements PPTView.PPTStatusListener {
    final PPTWindow window;

    PPTWindowStatusListener(PPTWindow window) {
        this.window = window;
    }

    @Override
    public void onH5PageCountChange(String id, int count) {
        // Only ever set to true here; onPageChange uses it to tell whether an H5 document has
        // reported its page count.
        window.hasPageCountChangeCallback = true;
    }

    @Override
    public void onPPTViewAttached() {
        // A newly attached view gets every current toolbar setting, so it matches the toolbar
        // without waiting for the next ShapePaint change.
        window.pptView.setCustomShapeStrokeWidth(window.shapePaint.getCustomStrokeWidth());
        window.pptView.setShapeStrokeWidth(window.shapePaint.getDoodleStrokeWidth());
        window.pptView.setPaintColor(window.shapePaint.getShapeColor());
        window.pptView.setPaintTextSize(window.shapePaint.getTextSize());
        window.pptView.setShapeType(window.shapePaint.getShapeType());
        window.pptView.setPPTEditMode(window.shapePaint.getPPtEditMode());
        if (window.iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
            //互动课堂去掉手势
            window.pptView.setFlingEnable(false);
            // Students can neither fling nor touch the slides.
            window.pptView.changeTouchAble(false);
        }

        // Authorization comes from the room's doc list view model and sets the page and auth
        // buttons.
        window.setPPTAuthView(window.iRouter.getLiveRoom().getDocListVM().hasPPTAuth());
    }

    @Override
    public void onPageChange(LPAnimPPTPageChangeEndModel lpAnimPPTPageChangeEndModel, String remarks) {
        // An H5 document with no page-count callback yet gets its page controls hidden and
        // shouldHidePageView set, which also stops setPPTAuthView from showing them.
        if (window.iRouter.getLiveRoom().getDocListVM().isContainH5PPTDoc(window.docId) && !window.hasPageCountChangeCallback) {
            window.shouldHidePageView = true;
            window.updatePageInfoVisibility(false);
        } else {
            window.pptPage.setVisibility(View.VISIBLE);
        }


        // The page is zero-based and shown one-based, so page 0 of 12 shows
        // "1/12"; the model PPTView delivered is left as it is.
        String page = (lpAnimPPTPageChangeEndModel.page + 1) + "/" + window.pptView.getTotalPageNumber();

        window.pptPage.setText(page);

        /*
            备注信息
         */
        window.mWindowRemarksInfo.setText(remarks);

        window.mWindowRemarksInfo.scrollTo(0, 0);

        int visible = window.mWindowRemarksInfo.getVisibility();

        // Visibility changes only while remarks are in the shown state. Empty text hides the view,
        // and non-empty text is revealed to teacher and assistant only.
        if (TextUtils.isEmpty(remarks) && window.mRemarksEnable) {
            if (visible == View.VISIBLE) {
                window.mWindowRemarksInfo.setVisibility(View.INVISIBLE);
            }
        } else if (!TextUtils.isEmpty(remarks) && window.mRemarksEnable) {
            if (window.mUserType == LPConstants.LPUserType.Teacher || window.mUserType == LPConstants.LPUserType.Assistant) {
                if (visible != View.VISIBLE) {
                    window.mWindowRemarksInfo.setVisibility(View.VISIBLE);
                }
            }
        }

    }
}
