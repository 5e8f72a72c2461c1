/*
 * Turns a board's drawing callbacks into requests on the window's shapeVM. Each shape is converted
 * through LPShapeConverter against the board's measured width and height at the moment of the call
 * and the offsets in the view info. It is then wrapped with the board's own document id and page
 * 0, so every edit lands on the layer that board shows.
 */
package com.baijiayun.groupclassui.window.toolbox.smallblackboard;

import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.LPWhiteboardViewInfo;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the edits of one page of the small blackboard to the room, as the document of its layer,
 * page 0.
 */
class ShapeSendListener implements WhiteboardView.LPShapeSendListener {
    final SmallBlackboardWindow window;
    final WhiteboardView whiteboardView;

    ShapeSendListener(SmallBlackboardWindow window, WhiteboardView whiteboardView) {
        this.window = window;
        this.whiteboardView = whiteboardView;
    }

    /**
     * showPage installs this listener only once the board's measured width is above 0, so the size
     * used here is the laid-out one. The last argument is passed straight to the converter:
     * doodles and appends use 0, the other requests use 1.
     */
    private LPShapeModel model(Shape shape, LPWhiteboardViewInfo info, int kind) {
        return LPShapeConverter.getModelFromShape(shape, whiteboardView.getMeasuredWidth(), whiteboardView.getMeasuredHeight(),
                info.offsetWidth, info.offsetHeight, kind);
    }

    private LPResRoomShapeSingleModel single(LPShapeModel shape) {
        LPResRoomShapeSingleModel draw = new LPResRoomShapeSingleModel();
        draw.shape = shape;
        draw.docId = whiteboardView.getDocId();
        draw.page = 0;
        return draw;
    }

    @Override
    public void eraseShape(Shape shape, String docId, int page) {
        LPResRoomShapeDelModel delModel = new LPResRoomShapeDelModel();
        delModel.docId = whiteboardView.getDocId();
        delModel.page = 0;
        delModel.shapeId = shape.id;
        window.shapeVM.eraseShape(delModel, false);
    }

    @Override
    public void laserShapeUpdate(Shape shape, LPWhiteboardViewInfo info) {
        // Only a LaserShape is forwarded; any other shape reaching this callback sends nothing.
        if (shape instanceof LaserShape) {
            window.shapeVM.requestShapeLaserUpdate(single(model(shape, info, 1)));
        }
    }

    @Override
    public void sendShape(Shape shape, LPWhiteboardViewInfo info) {
        // A DoodleShape is converted with 0 and any other shape with 1. dashType is copied onto
        // the model after conversion, and hasAppend is handed on to requestShapeAdd.
        LPResRoomShapeSingleModel draw = single(model(shape, info, shape instanceof DoodleShape ? 0 : 1));
        draw.shape.dashType = info.dashType;
        window.shapeVM.requestShapeAdd(draw, info.hasAppend);
    }

    @Override
    public void sendShapeAppend(Shape shape, LPWhiteboardViewInfo info, int index) {
        LPResRoomShapeSingleModel draw = single(model(shape, info, 0));
        // The board's index is set on the converted model before the append is sent.
        draw.shape.index = index;
        window.shapeVM.requestShapeAppend(draw);
    }

    @Override
    public void shapeUpdate(List<Shape> shapes, LPWhiteboardViewInfo info) {
        // A null or empty list sends nothing. Otherwise all shapes go out together in one request,
        // each converted with 1, rather than as one request per shape.
        if (shapes == null || shapes.isEmpty()) return;
        LPResRoomShapeMultipleModel model = new LPResRoomShapeMultipleModel();
        model.shapeList = new ArrayList<>();
        for (Shape shape : shapes) {
            model.shapeList.add(model(shape, info, 1));
        }
        model.docId = whiteboardView.getDocId();
        model.page = 0;
        window.shapeVM.requestShapeUpdate(model);
    }
}
