/*
 * Listens for shape events on the layer's ShapeVM and acts only on single-shape updates whose
 * shape id is "laser"; the other callbacks do nothing. For each such update it reports the layer's
 * size to the optional listener and converts the model into a LaserShape scaled to that size. It
 * then shows the dot and starts a three-second timer that hides it again.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import com.baijiayun.livecore.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

class LaserShapeReceiver implements ShapeVM.LPShapeReceiverListener {
    final LaserShapeLayer layer;

    LaserShapeReceiver(LaserShapeLayer layer) {
        this.layer = layer;
    }

    @Override
    public void updateShapeInfo(LPResRoomShapeSingleModel lpResRoomShapeSingleModel) {
        // Updates for other shape ids are ignored.
        if ("laser".equals(lpResRoomShapeSingleModel.shape.id)) {
            if (layer.mPositionInfo == null) {
                layer.mPositionInfo = layer.new PositionInfo();
            }
            // The position info always describes the whole layer with zero offsets. It is refilled
            // on every update, so it follows changes in the layer's size.
            layer.mPositionInfo.isFull = false;
            layer.mPositionInfo.width = layer.getWidth();
            layer.mPositionInfo.height = layer.getHeight();
            layer.mPositionInfo.offsetWidth = 0;
            layer.mPositionInfo.offsetHeight = 0;

            if (layer.onChangeLaserShapeListener != null) {
                // The listener runs before the conversion, so it is told even when the conversion
                // below fails.
                layer.onChangeLaserShapeListener.onLaserShapeInfo(layer.mPositionInfo);
            }
            LaserShape laserShape = (LaserShape) LPShapeConverter.getShapeFromModel(
                    lpResRoomShapeSingleModel.shape,
                    layer.mPositionInfo.width,
                    layer.mPositionInfo.height,
                    layer.mPositionInfo.offsetWidth,
                    layer.mPositionInfo.offsetHeight);
            // A failed conversion keeps the dot there was.
            if (laserShape == null) {
                return;
            }
            layer.laserShape = laserShape;
            // A newly converted shape is marked valid so that onDrawLaserShape draws it.
            layer.laserShape.setValid(true);
            layer.invalidate();

            // Cancels any pending hide, including one from a local touch release, so the new dot
            // stays for a full three seconds.
            LPRxUtils.dispose(layer.timer);

            layer.timer = Observable.timer(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LaserInvalidateConsumer(this));
        }
    }

    @Override
    public void updateShape(LPResRoomShapeMultipleModel lpResRoomShapeMultipleModel) {
    }

    @Override
    public void deleteShape(LPResRoomShapeDelModel lpResRoomShapeDelModel) {
    }

    @Override
    public void deleteAllShape(LPMockClearCacheModel lpMockClearCacheModel) {
    }

    @Override
    public void appendShape(LPResRoomShapeSingleModel lpResRoomShapeSingleModel) {
    }

    @Override
    public void drawAllShape(LPResRoomShapeMultipleModel lpResRoomShapeMultipleModel) {
    }

    @Override
    public void deleteAllShape(LPResRoomShapeDelModel lpResRoomShapeDelModel) {
    }
}
