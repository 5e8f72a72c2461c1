/*
 * Relays the result of a camera switch to the LocalStream: success notifies its observer with the
 * new facing and then played, and failure reports E11002.
 */
package com.baijiayun.bjyrtcsdk.Stream;

import com.baijiayun.bjyrtcsdk.Common.Errors;

import org.webrtc.CameraVideoCapturer;

class LocalStreamSwitchHandler implements CameraVideoCapturer.CameraSwitchHandler {
    final LocalStream stream;

    LocalStreamSwitchHandler(LocalStream stream) {
        this.stream = stream;
    }


    @Override
    public void onCameraSwitchDone(boolean isFrontCamera) {
        // Without an observer, a finished switch is silent.
        if (stream.mObserver != null) {
            stream.mObserver.afterSwitch(isFrontCamera);
            stream.mObserver.played();
        }
    }

    @Override
    public void onCameraSwitchError(String errorDescription) {
        stream.reportError(Errors.E11002);
    }
}
