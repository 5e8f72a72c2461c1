/*
 * Receives camera lifecycle callbacks from the WebRTC capturer for a LocalStream and mirrors them
 * into that stream. Error, close and disconnect each clear its camera enumerator, and an error
 * also reports code E11003. The remaining events are only logged or ignored.
 */
package com.baijiayun.bjyrtcsdk.Stream;

import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import org.webrtc.CameraVideoCapturer;

class LocalCameraEventsHandler implements CameraVideoCapturer.CameraEventsHandler {
    final LocalStream stream;

    LocalCameraEventsHandler(LocalStream stream) {
        this.stream = stream;
    }

    @Override
    public void onCameraError(String errorDescription) {
        LogUtil.e("bjyrtc-BJYLocalStream", "##### Camera error: " + errorDescription);
        // Clearing comes before reportError, so the stream sees a null enumerator while it handles
        // E11003.
        stream.mCameraEnumerator = null;
        stream.reportError(Errors.E11003);
    }

    @Override
    public void onCameraClosed() {
        stream.mCameraEnumerator = null;
        LogUtil.w("bjyrtc-BJYLocalStream", "Camera closed");
    }

    @Override
    public void onCameraDisconnected() {
        stream.mCameraEnumerator = null;
        LogUtil.w("bjyrtc-BJYLocalStream", "Camera disconnected");
    }

    @Override
    public void onFirstFrameAvailable() {
        LogUtil.i("bjyrtc-BJYLocalStream", "Camera 1st frame available");
    }

    @Override
    public void onCameraOpening(String cameraIndex) {

    }

    @Override
    public void onCameraFreezed(String errorDescription) {
        LogUtil.w("bjyrtc-BJYLocalStream", "Camera freezed!");
    }
}
