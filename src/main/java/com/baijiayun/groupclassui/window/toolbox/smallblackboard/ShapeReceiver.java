/*
 * Routes ShapeVM's shape events to the small blackboard's whiteboards. Each event carries a docId
 * that window.whiteboardOf turns into a WhiteboardView, and events whose board is not found are
 * dropped. Shape models are converted to Shapes scaled to that board's measured size. Single adds,
 * list updates, full redraws, deletions and clears each map to the board's matching on… call, and
 * appended strokes apply only to doodle shapes.
 */
package com.baijiayun.groupclassui.window.toolbox.smallblackboard;

import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the room's shapes of a layer on its page of the small blackboard, when that page is made;
 * a page made later loads its layer's shapes when shown.
 */
class ShapeReceiver implements ShapeVM.LPShapeReceiverListener {
    final SmallBlackboardWindow window;

    ShapeReceiver(SmallBlackboardWindow window) {
        this.window = window;
    }

    /**
     * The conversion takes the board's measured width and height with zero offsets, so a shape is
     * sized to the board as it is laid out now.
     */
    private static Shape shape(WhiteboardView board, LPShapeModel model) {
        return LPShapeConverter.getShapeFromModel(model, board.getMeasuredWidth(), board.getMeasuredHeight(), 0, 0);
    }

    private static List<Shape> shapes(WhiteboardView board, List<LPShapeModel> models) {
        List<Shape> shapes = new ArrayList<>();
        // A null list from the server becomes an empty list rather than an error.
        if (models == null) return shapes;
        for (LPShapeModel model : models) {
            Shape shape = shape(board, model);
            // Models that do not convert are left out; the rest keep their order.
            if (shape != null) shapes.add(shape);
        }
        return shapes;
    }

    @Override
    public void updateShapeInfo(LPResRoomShapeSingleModel model) {
        // A docId with no matching board drops the event.
        WhiteboardView board = window.whiteboardOf(model.docId);
        if (board != null) board.onShapeAdd(shape(board, model.shape));
    }

    @Override
    public void updateShape(LPResRoomShapeMultipleModel model) {
        WhiteboardView board = window.whiteboardOf(model.docId);
        if (board != null) board.onShapesUpdate(shapes(board, model.shapeList));
    }

    @Override
    public void deleteShape(LPResRoomShapeDelModel model) {
        WhiteboardView board = window.whiteboardOf(model.docId);
        if (board == null) return;
        // Ids arrive comma-separated; for example ",a,,b" splits into "", "a", "", "b", and only
        // "a" and "b" are deleted.
        for (String id : model.shapeId.split(",")) {
            if (!id.isEmpty()) board.onShapeDelete(id);
        }
    }

    @Override
    public void deleteAllShape(LPMockClearCacheModel model) {
    }

    @Override
    public void appendShape(LPResRoomShapeSingleModel model) {
        WhiteboardView board = window.whiteboardOf(model.docId);
        // With no board the shape stays null, so the instanceof check below fails and nothing is
        // called on the null board.
        Shape shape = board == null ? null : shape(board, model.shape);
        // Only doodle strokes can be extended; the model's smooth flag goes with the appended
        // points.
        if (shape instanceof DoodleShape) board.onShapeAppend((DoodleShape) shape, model.shape.smooth);
    }

    @Override
    public void drawAllShape(LPResRoomShapeMultipleModel model) {
        WhiteboardView board = window.whiteboardOf(model.docId);
        if (board == null) return;
        // The full list replaces the board's shapes first, then the pending stroke appends are
        // applied on top.
        board.onShapeAll(shapes(board, model.shapeList));
        // A redraw may carry no appends; then the full list alone is drawn.
        if (model.shapeAppendList == null) return;
        for (LPShapeModel append : model.shapeAppendList) {
            Shape shape = shape(board, append);
            if (shape instanceof DoodleShape) board.onShapeAppend((DoodleShape) shape, append.smooth);
        }
    }

    @Override
    public void deleteAllShape(LPResRoomShapeDelModel model) {
        WhiteboardView board = window.whiteboardOf(model.docId);
        // Clears every shape on the page named by the docId.
        if (board != null) board.onShapeClear();
    }
}
