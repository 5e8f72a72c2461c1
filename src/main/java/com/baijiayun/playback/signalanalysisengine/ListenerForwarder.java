/*
 * Relays both signal callbacks to whichever listener the wrapped engine holds at call time, and
 * reports that engine as the source. Calls are dropped while the engine has no listener.
 */
package com.baijiayun.playback.signalanalysisengine;

import com.baijiayun.playback.signalanalysisengine.signal.SignalMessage;

import java.util.List;

class ListenerForwarder implements SAEngine.OnSignalListener {
    final SAEngine engine;

    ListenerForwarder(SAEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onSignalRecv(SAEngine source, List<? extends SignalMessage> signals) {
        if (engine.signalListener != null) {
            engine.signalListener.onSignalRecv(engine, signals);
        }
    }

    @Override
    public void onSignalRecv(SAEngine source, List<? extends SignalMessage> signals, String type) {
        if (engine.signalListener != null) {
            engine.signalListener.onSignalRecv(engine, signals, type);
        }
    }
}
