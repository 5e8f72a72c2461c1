/*
 * Turns what is drawn on the blackboard into room requests on the window's shape view model, for
 * document "0" and, apart from erasing, page 0. Each shape is converted back to a model at the
 * whiteboard's measured size and the offsets given in the view info. The view model is created in
 * BlackImageWindow.initListener, so these calls need that to have run.
 */
package com.baijiayun.groupclassui.window.blackboard;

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

class ShapeSendListener implements WhiteboardView.LPShapeSendListener {
    final BlackImageWindow window;

    ShapeSendListener(BlackImageWindow window) {
        this.window = window;
    }

    @Override
    public void eraseShape(Shape shape, String docId, int page) {
        LPResRoomShapeDelModel delModel = new LPResRoomShapeDelModel();
        delModel.docId = "0";// 黑板的 docId 固定为 0
        delModel.page = page;
        delModel.shapeId = shape.id;
        window.shapeVM.eraseShape(delModel, false);
    }

    @Override
    public void laserShapeUpdate(Shape shape, LPWhiteboardViewInfo lpWhiteboardViewInfo) {
        // Nothing is sent without a shape, and a model is sent only when the shape is a laser,
        // through the laser update request.
        if (shape == null) {
            return;
        }
        LPResRoomShapeSingleModel draw = new LPResRoomShapeSingleModel();
        draw.shape = LPShapeConverter.getModelFromShape(shape,
                window.whiteboardView.getMeasuredWidth(),
                window.whiteboardView.getMeasuredHeight(),
                lpWhiteboardViewInfo.offsetWidth,
                lpWhiteboardViewInfo.offsetHeight,
                1);
        draw.docId = "0";
        draw.page = 0;

        if (shape instanceof LaserShape) {
            window.shapeVM.requestShapeLaserUpdate(draw);
        }
    }

    @Override
    public void sendShape(Shape shape, LPWhiteboardViewInfo lpWhiteboardViewInfo) {
        LPResRoomShapeSingleModel draw = new LPResRoomShapeSingleModel();
        // The last converter argument is 0 for doodles and 1 for other shapes, matching the append
        // and update paths.
        draw.shape = LPShapeConverter.getModelFromShape(shape,
                window.whiteboardView.getMeasuredWidth(),
                window.whiteboardView.getMeasuredHeight(),
                lpWhiteboardViewInfo.offsetWidth,
                lpWhiteboardViewInfo.offsetHeight,
                shape instanceof DoodleShape ? 0 : 1);
        draw.docId = "0";
        draw.page = 0;
        // The dash style, and whether appends will follow, come from the view info rather than the
        // shape.
        draw.shape.dashType = lpWhiteboardViewInfo.dashType;

        window.shapeVM.requestShapeAdd(draw, lpWhiteboardViewInfo.hasAppend);
    }

    @Override
    public void sendShapeAppend(Shape shape, LPWhiteboardViewInfo lpWhiteboardViewInfo, int index) {
        LPResRoomShapeSingleModel draw = new LPResRoomShapeSingleModel();

        // Appended points are converted as a doodle would be, with 0 as the last argument, and
        // carry their index in the shape.
        draw.shape = LPShapeConverter.getModelFromShape(shape,
                window.whiteboardView.getMeasuredWidth(),
                window.whiteboardView.getMeasuredHeight(),
                lpWhiteboardViewInfo.offsetWidth,
                lpWhiteboardViewInfo.offsetHeight,
                0);
        draw.docId = "0";
        draw.page = 0;
        draw.shape.index = index;

        window.shapeVM.requestShapeAppend(draw);
    }

    @Override
    public void shapeUpdate(List<Shape> shapes, LPWhiteboardViewInfo lpWhiteboardViewInfo) {
        // A null or empty list sends nothing; otherwise all shapes go out together in one update
        // for the page, as the picture scaling in BlackImageWindow does with its single shape.
        if (shapes == null || shapes.size() == 0) {
            return;
        }
        LPResRoomShapeMultipleModel model = new LPResRoomShapeMultipleModel();
        List<LPShapeModel> shapeModels = new ArrayList<>();
        for (Shape shape : shapes) {
            shapeModels.add(LPShapeConverter.getModelFromShape(shape,
                    window.whiteboardView.getMeasuredWidth(),
                    window.whiteboardView.getMeasuredHeight(),
                    lpWhiteboardViewInfo.offsetWidth,
                    lpWhiteboardViewInfo.offsetHeight,
                    1));
        }
        model.shapeList = shapeModels;
        model.docId = "0";
        model.page = 0;

        window.shapeVM.requestShapeUpdate(model);
    }
}
