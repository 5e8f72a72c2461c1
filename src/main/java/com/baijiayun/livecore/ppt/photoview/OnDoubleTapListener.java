package com.baijiayun.livecore.ppt.photoview;

import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;

/** A double tap on a page: on a text shape in select mode, or anywhere else. */
public interface OnDoubleTapListener {
    void onDoubleTapConfirmed();

    void onDoubleTapOnShape(Shape shape);
}
