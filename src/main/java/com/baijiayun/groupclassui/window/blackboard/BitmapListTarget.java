/*
 * Loads one picture of a blackboard page that arrived whole, and draws the page once every picture
 * of that load is in. All targets of one load share the page's shape list, the room's model and a
 * counter set to the number of pictures. Success sets the bitmap; success or failure then counts
 * the picture off on the main thread, where the last one draws the list and the model's appends.
 */
package com.baijiayun.groupclassui.window.blackboard;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

class BitmapListTarget extends SimpleTarget<Bitmap> {
    final Shape shape;
    final ShapeReceiver receiver;
    /**
     * The page's shapes in room order, pictures included, shared by every target of the load and
     * drawn as a whole.
     */
    final ArrayList shapes;
    final LPResRoomShapeMultipleModel model;
    /** The images of this load not loaded yet, shared by its targets. */
    final AtomicInteger loading;

    BitmapListTarget(ShapeReceiver receiver, Shape shape, ArrayList shapes, LPResRoomShapeMultipleModel model, AtomicInteger loading) {
        this.receiver = receiver;
        this.shape = shape;
        this.shapes = shapes;
        this.model = model;
        this.loading = loading;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // Logs the size in whole kilobytes by integer division, e.g. 5,000,000 bytes gives 4882
        // kb.
        AliYunLogHelper.getInstance().addDebugLog("bitmap shape size=" + resource.getAllocationByteCount() / 1024 + "kb");
        ((BitmapShape) shape).setBitmap(resource);
        loaded();
    }

    /** A picture that can't be had draws nothing, and the page still draws once the others are in. */
    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        loaded();
    }

    private void loaded() {
        if (receiver.window.getView() != null) {
            // Posting runs the count and the drawing on the view's thread, after this picture's
            // bitmap has been set.
            receiver.window.getView().post(() -> {
                // The last image of the load to arrive draws the page, then the load's appends.
                if (loading.decrementAndGet() == 0) {
                    receiver.window.whiteboardView.onShapeAll(shapes);
                    if (model.shapeAppendList != null) {
                        for (LPShapeModel shapeModel : model.shapeAppendList) {
                            // Appends are converted at the whiteboard's measured size with zero
                            // offsets, as ShapeReceiver does for the same model.
                            Shape append = LPShapeConverter.getShapeFromModel(shapeModel,
                                    receiver.window.whiteboardView.getMeasuredWidth(),
                                    receiver.window.whiteboardView.getMeasuredHeight(), 0, 0);
                            if (append != null) {
                                receiver.window.whiteboardView.onShapeAppend((DoodleShape) append, shapeModel.smooth);
                            }
                        }
                    }
                }
            });
        }
    }
}
