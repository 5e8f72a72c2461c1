/*
 * Relays a local stream's events to the player's observer: playback start, camera switch
 * completion and errors, while capture start and stop are ignored. A camera switch also updates
 * the player's front-camera flag and the preview's mirroring.
 */
package com.baijiayun.bjyrtcsdk;

import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Stream.LocalStreamObserver;

/**
 * Observe LocalStream events
 */
class LivePlayerLocalStreamObserver implements LocalStreamObserver {
    final LivePlayer livePlayer;

    LivePlayerLocalStreamObserver(LivePlayer livePlayer) {
        this.livePlayer = livePlayer;
    }


    @Override
    public void played() {
        livePlayer.livePlayerObserver.played();
    }

    @Override
    public void videoCaptureStart() {
        //do nothing
    }

    @Override
    public void videoCaptureStop() {
        //do nothing
    }

    @Override
    public void afterSwitch(boolean isFrontCamera) {
        // The new facing is stored first, then the preview mirroring is recomputed through
        // shouldMirror, and only after that are observers told the switch is done.
        livePlayer.mIsFrontCamera = isFrontCamera;
        // Update preview mirroring for the newly selected camera
        if (livePlayer.mPreviewView != null) {
            livePlayer.mPreviewView.setMirror(livePlayer.shouldMirror());
        }
        if (livePlayer.livePlayerObserver != null) {
            livePlayer.livePlayerObserver.cameraSwitchDone(isFrontCamera);
        }
    }

    @Override
    public void error(Errors errors) {
        if (livePlayer.livePlayerObserver != null) {
            livePlayer.livePlayerObserver.error(errors);
        }
    }
}
