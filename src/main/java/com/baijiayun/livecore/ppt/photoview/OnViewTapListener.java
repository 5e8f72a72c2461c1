package com.baijiayun.livecore.ppt.photoview;

import android.view.View;

/** A single tap on a page; x and y are in the view. */
public interface OnViewTapListener {
    /**
     * view tells the pages apart, since one listener serves every page.
     */
    void onViewTap(View view, float x, float y);
}
