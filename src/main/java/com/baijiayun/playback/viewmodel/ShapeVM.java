package com.baijiayun.playback.viewmodel;

import com.baijiayun.playback.bean.models.LPShapeModel;

import java.util.List;

/** The shapes drawn on each page up to the playing time. */
public interface ShapeVM {
    /**
     * The page's shapes arrive later through LPShapeReceiverListener, not as a return value.
     */
    void requestPageAllShapes(String docId, int page);

    /**
     * A copy; empty for a page with no shapes known.
     */
    List<LPShapeModel> getShapes(String docId, int page);

    void destroy();

    interface LPShapeReceiverListener {
        /** Shapes changed (on the main thread). */
        void onShapeChanged();
    }
}
