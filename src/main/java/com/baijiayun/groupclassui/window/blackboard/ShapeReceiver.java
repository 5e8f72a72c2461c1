/*
 * Applies the room's shape events to the blackboard, whose document id is "0"; events for other
 * documents are ignored. Each event's models are converted into shapes at the whiteboard's
 * measured size and handed to the WhiteboardView, while the window's bitmapShapes list is kept to
 * the pictures on the page. Pictures load through Glide at a scaled URL. A single picture is added
 * once its bitmap is in, and a whole page waits for all its pictures before it is drawn.
 */
package com.baijiayun.groupclassui.window.blackboard;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.util.AliCloudImageUtil;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.whiteboard.Whiteboard;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class ShapeReceiver implements ShapeVM.LPShapeReceiverListener {
    final BlackImageWindow window;

    ShapeReceiver(BlackImageWindow window) {
        this.window = window;
    }

    /**
     * Takes one id or a comma-separated list, e.g. "a,,b" deletes a and b and skips the empty
     * entry; each id leaves both the whiteboard and the picture list.
     */
    private void removeShapesFromWhiteboard(Whiteboard whiteboard, String ids) {
        if (ids.contains(",")) {
            String[] idArray = ids.split(",");
            for (String id : idArray) {
                if (TextUtils.isEmpty(id)) continue;
                whiteboard.onShapeDelete(id);
                removeBitmapShape(id);
            }
        } else {
            whiteboard.onShapeDelete(ids);
            removeBitmapShape(ids);
        }
    }

    @Override
    public void appendShape(LPResRoomShapeSingleModel model) {
        if ("0".equals(model.docId)) {
            Shape shape = LPShapeConverter.getShapeFromModel(
                    model.shape,
                    window.whiteboardView.getMeasuredWidth(),
                    window.whiteboardView.getMeasuredHeight(),
                    0,
                    0);

            if (shape != null) {
                window.whiteboardView.onShapeAppend((DoodleShape) shape, model.shape.smooth);
            }
        }
    }

    /**
     * Clears of this kind leave the blackboard as it is.
     */
    @Override
    public void deleteAllShape(LPMockClearCacheModel mockClearCacheModel) {

    }

    @Override
    public void deleteAllShape(LPResRoomShapeDelModel model) {
        // A clear empties both the whiteboard and the picture list, so a later erase or layer
        // switch finds no stale picture selected.
        if ("0".equals(model.docId)) {
            window.whiteboardView.onShapeClear();
            window.bitmapShapes.clear();
        }
    }

    @Override
    public void deleteShape(LPResRoomShapeDelModel model) {
        if ("0".equals(model.docId)) {
            removeShapesFromWhiteboard(window.whiteboardView, model.shapeId);
        }
    }

    @Override
    public void drawAllShape(LPResRoomShapeMultipleModel model) {
        if ("0".equals(model.docId)) {
            ArrayList<Shape> shapes = new ArrayList<>();
            // A page without a shape list is left as drawn, and its picture list is not cleared.
            if (model.shapeList == null) return;
            // The page's pictures are those of this load only.
            window.bitmapShapes.clear();
            // The counter is filled before any load starts, so a picture that finishes at once
            // can't bring it to zero while others are still uncounted. E.g. three shapes with two
            // pictures start it at 2, and the second picture in draws all three.
            AtomicInteger loading = new AtomicInteger();
            for (LPShapeModel shapeModel : model.shapeList) {
                if ("Bitmap".equals(shapeModel.type)) loading.incrementAndGet();
            }
            for (LPShapeModel shapeModel : model.shapeList) {
                Shape shape = LPShapeConverter.getShapeFromModel(
                        shapeModel,
                        window.whiteboardView.getMeasuredWidth(),
                        window.whiteboardView.getMeasuredHeight(),
                        0,
                        0);
                // Pictures go into the page list at their place in the room's order, still without
                // a bitmap, and their targets share that list.
                if (shape instanceof BitmapShape) {
                    window.bitmapShapes.add(shape);
                    shapes.add(shape);
                    // Pictures are asked for at a URL scaled to the default bitmap width and
                    // height.
                    String scaledUrl = AliCloudImageUtil.getScaledUrl(shapeModel.url, "m_lfit", LPConstants.DEFAULT_BITMAP_WIDTH, LPConstants.DEFAULT_BITMAP_HEIGHT);
                    Glide.with(window.whiteboardView.getContext())
                            .asBitmap()
                            .load(scaledUrl)
                            .into(new BitmapListTarget(this, shape, shapes, model, loading));
                } else if (shape != null) {
                    shapes.add(shape);

                }
            }
            // Without bitmaps, the page is drawn at once.
            if (window.bitmapShapes.isEmpty()) {
                window.whiteboardView.onShapeAll(shapes);
            }
            // Appends are applied right after; with bitmaps, BitmapListTarget applies them once it
            // has drawn the base shapes.
            if (window.bitmapShapes.isEmpty() && model.shapeAppendList != null) {
                for (LPShapeModel shapeModel : model.shapeAppendList) {
                    Shape shape = LPShapeConverter.getShapeFromModel(
                            shapeModel,
                            window.whiteboardView.getMeasuredWidth(),
                            window.whiteboardView.getMeasuredHeight(),
                            0,
                            0);

                    if (shape != null) {
                        window.whiteboardView.onShapeAppend((DoodleShape) shape, shapeModel.smooth);
                    }
                }
            }

        }
    }

    @Override
    public void updateShape(LPResRoomShapeMultipleModel model) {
        if ("0".equals(model.docId)) {
            List<Shape> shapes = new ArrayList<>();
            // Models that convert to null are dropped; the rest go to the whiteboard in one
            // update.
            for (LPShapeModel shapeModel : model.shapeList) {
                Shape shape = LPShapeConverter.getShapeFromModel(
                        shapeModel,
                        window.whiteboardView.getMeasuredWidth(),
                        window.whiteboardView.getMeasuredHeight(),
                        0,
                        0);
                if (shape != null) {
                    shapes.add(shape);
                }
            }
            window.whiteboardView.onShapesUpdate(shapes);
        }
    }

    @Override
    public void updateShapeInfo(LPResRoomShapeSingleModel model) {
        // A shape this user added emits ClearToolbarWindow, whatever document it belongs to.
        if (model.userId.equals(window.iRouter.getLiveRoom().getCurrentUser().getUserId())) {
            window.iRouter.<Boolean>getSubjectByKey(EventKey.ClearToolbarWindow).onNext(true);
        }
        if ("0".equals(model.docId)) {
            Shape shape = LPShapeConverter.getShapeFromModel(
                    model.shape,
                    window.whiteboardView.getMeasuredWidth(),
                    window.whiteboardView.getMeasuredHeight(),
                    0,
                    0);

            // A single picture is listed at once but reaches the whiteboard only when
            // BitmapShapeTarget has its bitmap; other shapes are added right away.
            if (shape instanceof BitmapShape) {
                window.bitmapShapes.add(shape);
                String scaledUrl = AliCloudImageUtil.getScaledUrl(model.shape.url, "m_lfit", LPConstants.DEFAULT_BITMAP_WIDTH, LPConstants.DEFAULT_BITMAP_HEIGHT);
                Glide.with(window.whiteboardView.getContext())
                        .asBitmap()
                        .load(scaledUrl)
                        .into(new BitmapShapeTarget(this, shape));
            } else {
                window.whiteboardView.onShapeAdd(shape);
            }
        }
    }

    /**
     * Removes the first picture with that id; stopping right after the removal keeps the iteration
     * from going on over the changed list.
     */
    private void removeBitmapShape(String id) {
        if (!window.bitmapShapes.isEmpty() && !TextUtils.isEmpty(id)) {
            Iterator<Shape> shapeIterator = window.bitmapShapes.iterator();
            while (shapeIterator.hasNext()) {
                Shape shape = shapeIterator.next();
                if (id.equals(shape.id)) {
                    window.bitmapShapes.remove(shape);
                    break;
                }
            }
        }
    }
}
