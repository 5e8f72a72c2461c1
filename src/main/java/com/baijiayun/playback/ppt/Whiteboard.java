/*
 * Defines a drawing surface for one document page. Shape lists can be set, added, updated,
 * appended, deleted by id or cleared, and the surface reports its page, document id, current size
 * and offsets.
 */
package com.baijiayun.playback.ppt;

import com.baijiayun.playback.bean.models.LPShapeModel;
import com.baijiayun.playback.ppt.shape.ShapeModel;

import java.util.List;

public interface Whiteboard {

    void setShapeModels(List<LPShapeModel> shapeModels);

    void setShapeAppendModels(List<LPShapeModel> shapeModels);

    void onShapeAdd(List<ShapeModel> shapeModels);

    void onShapeUpdate(List<ShapeModel> shapeModels);

    void onShapeDelete(List<String> shapeIds);

    void onShapeClear();

    void onShapeAppend(List<ShapeModel> shapeModels);

    void destroy();

    int getCurrentWidth();

    int getCurrentHeight();

    void resetDisplayRec(int currentWidth, int currentHeight);

    void setDoubleTapScaleEnable(boolean isDoubleTapScaleEnable);

    int getPage();

    String getDocId();

    int getOffsetHeight();

    int getOffsetWidth();
}
