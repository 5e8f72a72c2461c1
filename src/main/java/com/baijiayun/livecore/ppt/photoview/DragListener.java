package com.baijiayun.livecore.ppt.photoview;

/** What DragGestureDetector makes of the touches: drags, flings and pinches. */
interface DragListener {
    /**
     * PhotoViewAttacher adds dx and dy to its pan on every call.
     */
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
