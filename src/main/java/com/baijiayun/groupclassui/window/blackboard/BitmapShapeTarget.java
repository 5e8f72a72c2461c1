/*
 * Loads one picture added on its own. Once its bitmap is in, it publishes the window's picture
 * list again and adds the shape to the whiteboard, so the picture shows only when it can be drawn.
 */
package com.baijiayun.groupclassui.window.blackboard;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;

import java.util.List;

class BitmapShapeTarget extends SimpleTarget<Bitmap> {
    final Shape shape;
    final ShapeReceiver receiver;

    BitmapShapeTarget(ShapeReceiver receiver, Shape shape) {
        this.receiver = receiver;
        this.shape = shape;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        AliYunLogHelper.getInstance().addDebugLog("bitmap shape size=" + resource.getAllocationByteCount() / 1024 + "kb");
        // The router is cleared when the window is destroyed, so a load that ends later changes
        // nothing.
        if (receiver.window.iRouter != null) {
            ((BitmapShape) shape).setBitmap(resource);
            receiver.window.iRouter.<List<Shape>>getSubjectByKey(EventKey.BitmapShapeList).onNext(receiver.window.bitmapShapes);
            receiver.window.whiteboardView.onShapeAdd(shape);
        }
    }
}
