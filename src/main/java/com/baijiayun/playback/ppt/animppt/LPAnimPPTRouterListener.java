/*
 * These are navigation commands by page or by animation step, plus size changes and updates to the
 * maximum page.
 */
package com.baijiayun.playback.ppt.animppt;

/** Commands to the animated PPT page. */
public interface LPAnimPPTRouterListener {
    void gotoPage(int page, int step);

    void nextPage();

    void prevPage();

    void nextStep();

    void prevStep();

    void sizeChange();

    void onMaxPageChanged(int maxPage, boolean isMaxStep, boolean firstPage);
}
