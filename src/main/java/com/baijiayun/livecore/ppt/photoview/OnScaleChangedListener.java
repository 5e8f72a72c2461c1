package com.baijiayun.livecore.ppt.photoview;

/** A pinch changed the zoom of a page by scaleFactor around the focus point. */
public interface OnScaleChangedListener {
    /**
     * scaleFactor is the raw pinch step, even when the zoom was clamped.
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
