package com.baijiayun.livecore.wrapper.impl;

import com.ixtavan.baijiashilian.liveplayer.LivePlayer;
import com.baijiayun.livecore.utils.LPLogger;

class LivePlayerEventAdapter implements LivePlayer.LivePlayerListener {
    final LPAVManagerImpl manager;

    LivePlayerEventAdapter(LPAVManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public void onAVConnectFailed(int i) {
        LPLogger.d("******LPAVManagerImpl", "onAVConnectFailed : " + i);
        if (manager.player instanceof LPPlayerImpl) {
            ((LPPlayerImpl) manager.player).onAVConnectFailed(i, manager.avListener);
        }
    }

    @Override
    public void onUpserverDisconnect(int i) {
        onAVConnectFailed(i);
    }

    @Override
    public void onDownserverDisconnect(int streamIndex) {
        LPLogger.e("******LPAVManagerImpl", "onDownserverDisconnect : " + streamIndex);
        if (manager.player instanceof LPPlayerImpl) {
            ((LPPlayerImpl) manager.player).onDownserverDisconnect(streamIndex, manager.avListener);
        }
        onAVPlaySwitch(streamIndex);
    }

    @Override
    public void onAVConnectSuccess(int i) {

    }

    @Override
    public void onStreamVideoSizeChanged(int streamIndex, int width, int height) {
        if (manager.player instanceof LPPlayerImpl) {
            ((LPPlayerImpl) manager.player).onStreamVideoSizeChanged(streamIndex, width, height);
        }
    }

    @Override
    public void onAVAudioData(byte[] data) {
        if (manager.avListener != null) {
            manager.avListener.onAVAudioData(data);
        }
    }

    @Override
    public void onOpenCameraSuccess() {

    }

    @Override
    public void onOpenCameraFailed(boolean isHardMode) {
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
    public void onAVPlaySuccess(int mStreamIndex) {
        LPLogger.d("******LPAVManagerImpl", "onAVPlaySuccess : " + mStreamIndex);
        if (manager.player instanceof LPPlayerImpl) {
            ((LPPlayerImpl) manager.player).onAVPlaySuccess(mStreamIndex);
        }
    }

    @Override
    public void onAVPlayFailed(int mStreamIndex) {
        LPLogger.d("******LPAVManagerImpl", "onAVPlayFailed : " + mStreamIndex);
        if (manager.player instanceof LPPlayerImpl) {
            ((LPPlayerImpl) manager.player).onAVPlayFailed(mStreamIndex, manager.avListener);
        }
    }

    @Override
    public void onAVPlayLag(int mStreamIndex, int lagTip) {
        if (mStreamIndex == manager.recorder.getStreamId()) {
            if (manager.recorder instanceof LPRecorderImpl) {
                ((LPRecorderImpl) manager.recorder).onAVPlayLag(mStreamIndex, lagTip, manager.avListener);
            }
        } else {
            if (manager.player instanceof LPPlayerImpl) {
                ((LPPlayerImpl) manager.player).onAVPlayLag(mStreamIndex, lagTip, manager.avListener);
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
    public void onAVSpeechLevelReport(int db) {
        if (manager.avListener != null) {
            manager.avListener.onAVSpeechLevelReport(db);
        }
    }
}
