package com.baijiayun.livecore.ppt.whiteboard;

import io.reactivex.functions.Consumer;

/**
 * Runs on the main thread five seconds after a local lift; marks the dot invalid so the next draw
 * skips it.
 */
class LaserHideConsumer implements Consumer<Long> {
    final LaserShapeLayer layer;

    @Override
    public void accept(Long aLong) throws Exception {
        onHideTimerTick(aLong);
    }

    LaserHideConsumer(LaserShapeLayer layer) {
        this.layer = layer;
    }

    public void onHideTimerTick(Long l) throws Exception {
        layer.laserShape.setValid(false);
        layer.invalidate();
    }
}
