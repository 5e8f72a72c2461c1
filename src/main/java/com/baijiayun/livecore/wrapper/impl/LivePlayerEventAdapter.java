/*
 * Adapts the live player library's listener to the manager. Events keyed by stream index go to
 * LPPlayerImpl, along with the manager's avListener where the player method takes one. Camera,
 * audio record, raw audio and speech level events go straight to avListener. Player events are
 * dropped when manager.player is not an LPPlayerImpl, and listener events when avListener is null.
 */
package com.baijiayun.livecore.wrapper.impl;

import com.ixtavan.baijiashilian.liveplayer.LivePlayer;
import com.baijiayun.livecore.utils.LPLogger;

class LivePlayerEventAdapter implements LivePlayer.LivePlayerListener {
    /**
     * Shared manager whose player, recorder and avListener are read on each callback.
     */
    final LPAVManagerImpl manager;

    LivePlayerEventAdapter(LPAVManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public void onAVConnectFailed(int streamIndex) {
        LPLogger.d("******LPAVManagerImpl", "onAVConnectFailed : " + streamIndex);
        if (manager.player instanceof LPPlayerImpl) {
            ((LPPlayerImpl) manager.player).onAVConnectFailed(streamIndex, manager.avListener);
        }
    }

    @Override
    public void onUpserverDisconnect(int streamIndex) {
        // An uplink server disconnect is handled exactly as a connection failure for that stream
        // index.
        onAVConnectFailed(streamIndex);
    }

    @Override
    public void onDownserverDisconnect(int streamIndex) {
        LPLogger.e("******LPAVManagerImpl", "onDownserverDisconnect : " + streamIndex);
        if (manager.player instanceof LPPlayerImpl) {
            ((LPPlayerImpl) manager.player).onDownserverDisconnect(streamIndex, manager.avListener);
        }
        // After the player is told of the downlink disconnect, the same index also goes through
        // onAVPlaySwitch, so the player receives two calls in that order.
        onAVPlaySwitch(streamIndex);
    }

    /**
     * Connect success is ignored.
     */
    @Override
    public void onAVConnectSuccess(int streamIndex) {

    }

    @Override
    public void onStreamVideoSizeChanged(int streamIndex, int width, int height) {
        if (manager.player instanceof LPPlayerImpl) {
            ((LPPlayerImpl) manager.player).onStreamVideoSizeChanged(streamIndex, width, height);
        }
    }

    @Override
    public void onAVAudioData(byte[] data) {
        // Raw audio bytes are passed to avListener unchanged; the player is not involved.
        if (manager.avListener != null) {
            manager.avListener.onAVAudioData(data);
        }
    }

    @Override
    public void onOpenCameraSuccess() {

    }

    @Override
    public void onOpenCameraFailed(boolean isHardMode) {
        // Camera and audio record failures bypass the player and reach avListener with the mode
        // flag as given.
        LPLogger.e("******LPAVManagerImpl", "onOpenCameraFailed " + isHardMode);
        if (manager.avListener != null) {
            manager.avListener.onOpenCameraFailed(isHardMode);
        }
    }

    @Override
    public void onOpenAudioRecordSuccess() {

    }

    @Override
    public void onOpenAudioRecordFailed(boolean isHardSoftPattern) {
        LPLogger.e("******LPAVManagerImpl", "onOpenAudioRecordFailed " + isHardSoftPattern);
        if (manager.avListener != null) {
            manager.avListener.onOpenAudioRecordFailed(isHardSoftPattern);
        }
    }

    @Override
    public void onAVPlaySuccess(int streamIndex) {
        LPLogger.d("******LPAVManagerImpl", "onAVPlaySuccess : " + streamIndex);
        if (manager.player instanceof LPPlayerImpl) {
            ((LPPlayerImpl) manager.player).onAVPlaySuccess(streamIndex);
        }
    }

    @Override
    public void onAVPlayFailed(int streamIndex) {
        LPLogger.d("******LPAVManagerImpl", "onAVPlayFailed : " + streamIndex);
        if (manager.player instanceof LPPlayerImpl) {
            ((LPPlayerImpl) manager.player).onAVPlayFailed(streamIndex, manager.avListener);
        }
    }

    @Override
    public void onAVPlayLag(int streamIndex, int lagTip) {
        // With a recorder stream id of 3, lag on index 3 goes to an LPRecorderImpl and lag on 5
        // goes to an LPPlayerImpl; either call is skipped when the implementation type differs.
        if (streamIndex == manager.recorder.getStreamId()) {
            if (manager.recorder instanceof LPRecorderImpl) {
                ((LPRecorderImpl) manager.recorder).onAVPlayLag(streamIndex, lagTip, manager.avListener);
            }
        } else {
            if (manager.player instanceof LPPlayerImpl) {
                ((LPPlayerImpl) manager.player).onAVPlayLag(streamIndex, lagTip, manager.avListener);
            }
        }
    }

    @Override
    public void onAVPlaySwitch(int streamIndex) {
        LPLogger.e("******LPAVManagerImpl", "onAVPlaySwitch " + streamIndex);
        if (manager.player instanceof LPPlayerImpl) {
            ((LPPlayerImpl) manager.player).onAVPlaySwitch(streamIndex, manager.avListener);
        }
    }

    @Override
    public void onAVSpeechLevelReport(int level) {
        // Speech level reports go straight to avListener with the level unchanged.
        if (manager.avListener != null) {
            manager.avListener.onAVSpeechLevelReport(level);
        }
    }
}
