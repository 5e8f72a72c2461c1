/*
 * Runs when the local laser's hide timer fires: it marks the layer's dot invalid so onDraw skips
 * it, then redraws the layer.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import io.reactivex.functions.Consumer;

class LaserHideConsumer implements Consumer<Long> {
    final LaserShapeLayer layer;

    @Override
    public void accept(Long tick) throws Exception {
        onHideTimerTick(tick);
    }

    LaserHideConsumer(LaserShapeLayer layer) {
        this.layer = layer;
    }

    public void onHideTimerTick(Long tick) throws Exception {
        layer.laserShape.setValid(false);
        layer.invalidate();
    }
}
