package com.baijiayun.groupclassui.window.blackboard;

import android.graphics.Bitmap;

import com.baijiayun.glide.request.target.SimpleTarget;
import com.baijiayun.glide.request.transition.Transition;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;

import java.util.ArrayList;

/**
 * Glide target for one image in a full-page load. The whole list is pushed only once every image
 * has finished.
 */
class BitmapListTarget extends SimpleTarget<Bitmap> {
    final Shape shape;
    final ShapeReceiver receiver;
    final ArrayList shapes;
    final LPResRoomShapeMultipleModel model;

    BitmapListTarget(ShapeReceiver receiver, Shape shape, ArrayList shapes, LPResRoomShapeMultipleModel model) {
        this.receiver = receiver;
        this.shape = shape;
        this.shapes = shapes;
        this.model = model;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        AliYunLogHelper.getInstance().addDebugLog("bitmap shape size=" + resource.getAllocationByteCount() / 1024 + "kb");
        ((BitmapShape) shape).setBitmap(resource);
        if (receiver.window.getView() != null) {
            receiver.window.getView().post(() -> {
                // Checks the list of converted shapes against the model's count. If any model
                // converted to null, the sizes never match and onShapeAll is not called from here.
                if (shapes.size() == model.shapeList.size()) {
                    receiver.window.whiteboardView.onShapeAll(shapes);
                }
            });
        }
    }
}
