package com.baijiayun.playback.viewmodel;

import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;
import com.baijiayun.playback.viewmodel.quiz.DocListModel;

import java.util.List;

/** Drives a PPT view: the documents' pages and the page replayed at the playing time. */
public interface PPTVM {
    void start();

    void destroy();

    interface LPPPTFragmentInterface {
        /**
         * The view's entry point, called once the view is ready.
         */
        void start();

        void initDocList(List<DocListModel.DocItem> docList);

        /**
         * maxPage is the last index into the doc list, its size minus one.
         */
        void setMaxPage(int maxPage);

        /** animChangeModel.page is the index into the doc list. */
        void updatePage(LPAnimChangeModel animChangeModel, boolean isStepChange);

        void setPPTShowWay(PBConstants.LPPPTShowWay showWay);
    }
}
