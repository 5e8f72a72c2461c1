package com.baijiayun.livecore.ppt.whiteboard;

/** A page that shows shapes. */
public interface Whiteboard {
    /**
     * In WhiteboardView, an id not on the page changes nothing.
     */
    void onShapeDelete(String shapeId);

    /** Drops the page's picture and shapes; the view may be set up again for another page. */
    void destroy();
}
