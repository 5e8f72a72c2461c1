package com.baijiayun.livecore.ppt.whiteboard;

import io.reactivex.functions.Consumer;

/**
 * Fires when the remote laser's three-second timer ends: hides the dot and redraws the layer.
 */
class LaserInvalidateConsumer implements Consumer<Long> {
    final LaserShapeReceiver receiver;

    @Override
    public void accept(Long tick) throws Exception {
        onTimerTick(tick);
    }

    LaserInvalidateConsumer(LaserShapeReceiver receiver) {
        this.receiver = receiver;
    }

    public void onTimerTick(Long tick) throws Exception {
        receiver.layer.laserShape.setValid(false);
        receiver.layer.invalidate();
    }
}
