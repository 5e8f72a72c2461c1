package com.baijiayun.playback.ppt.photoview;

/** A single tap on a page: the live SDK's listener under playback's package. */
public interface OnViewTapListener extends com.baijiayun.livecore.ppt.photoview.OnViewTapListener {
}
