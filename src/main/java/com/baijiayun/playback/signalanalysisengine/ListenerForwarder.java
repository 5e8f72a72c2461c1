package com.baijiayun.playback.signalanalysisengine;

import com.baijiayun.playback.signalanalysisengine.signal.SignalMessage;

import java.util.List;

/**
 * Replaces the sender passed in with the owning engine and drops callbacks while
 * engine.signalListener is null.
 */
class ListenerForwarder implements SAEngine.OnSignalListener {
    final SAEngine engine;

    ListenerForwarder(SAEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onSignalRecv(SAEngine impl, List<? extends SignalMessage> code) {
        if (engine.signalListener != null) {
            engine.signalListener.onSignalRecv(engine, code);
        }
    }

    @Override
    public void onSignalRecv(SAEngine impl, List<? extends SignalMessage> code, String type) {
        if (engine.signalListener != null) {
            engine.signalListener.onSignalRecv(engine, code, type);
        }
    }
}
