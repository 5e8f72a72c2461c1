/*
 * These are callbacks for load success or failure, page size, the start and end of a page change,
 * and the maximum page with whether it has animations and steps.
 */
package com.baijiayun.playback.ppt.animppt;

/** What the animated PPT page tells its host. */
public interface LPAnimPPTRouterCallbackListener {
    void onLoadFinish();

    void onAnimMaxPageChanged(int maxPage, boolean hasPPTAnim, boolean hasStep);

    void onAnimPageChangeFinish(LPAnimChangeModel animChangeModel);

    void onAnimPageChangeStart(boolean isNotAnimPage);

    void onAnimPageSize(int width, int height);

    void onAnimPageLoadError(int errorCode, String errorMessage);
}
