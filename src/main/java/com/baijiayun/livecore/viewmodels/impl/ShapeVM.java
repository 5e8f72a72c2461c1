/*
 * Declares requests for drawn shapes, each addressed by a document id and a page, to fetch, add,
 * append to, update or erase them. It also declares the listener through which received shape
 * changes come back as room response models.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;

public interface ShapeVM {
    void requestPageAllShape(String docId, int page);

    void requestShapeAdd(LPResRoomShapeSingleModel model, boolean hasAppend);

    void requestShapeAppend(LPResRoomShapeSingleModel model);

    void requestShapeUpdate(LPResRoomShapeMultipleModel model);

    void requestShapeLaserUpdate(LPResRoomShapeSingleModel model);

    void eraseShape(LPResRoomShapeDelModel model, boolean isAll);

    void eraseShapes(String docId, int page, String shapeIds);

    void eraseAllShape(String docId, int page);

    /**
     * deleteAllShape is overloaded, and the type of the model passed decides which one runs: a
     * cache-clearing model or a deletion model.
     */
    interface LPShapeReceiverListener {
        void updateShapeInfo(LPResRoomShapeSingleModel model);

        void updateShape(LPResRoomShapeMultipleModel model);

        void deleteShape(LPResRoomShapeDelModel model);

        void deleteAllShape(LPMockClearCacheModel model);

        void appendShape(LPResRoomShapeSingleModel model);

        void drawAllShape(LPResRoomShapeMultipleModel model);

        void deleteAllShape(LPResRoomShapeDelModel model);
    }
}
