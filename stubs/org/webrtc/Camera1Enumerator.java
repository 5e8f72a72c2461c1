package org.webrtc;

import android.content.Context;
import android.hardware.Camera;

/**
 * Stand-in for WebRTC's Camera1Enumerator (a device, cannot run on a JVM): it names the cameras
 * that android.hardware.Camera reports, and its capturer tells the source that capture runs and
 * switches to the next camera.
 */
public class Camera1Enumerator {
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        // Names are the bare camera indices, unlike WebRTC, whose names also give facing and
        // orientation.
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(i);
        return names;
    }

    public CameraVideoCapturer createCapturer(String name, CameraVideoCapturer.CameraEventsHandler events) {
        return new CameraVideoCapturer() {
            private CapturerObserver observer;
            private int index = Integer.parseInt(name);

            @Override
            public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver capturerObserver) {
                observer = capturerObserver;
            }

            @Override
            public void startCapture(int width, int height, int framerate) {
                // No camera opens and no frame reaches the observer, unlike WebRTC; these events
                // fire at once.
                events.onCameraOpening(name);
                observer.onCapturerStarted(true);
                events.onFirstFrameAvailable();
            }

            @Override
            public void stopCapture() {
                observer.onCapturerStopped();
                events.onCameraClosed();
            }

            @Override
            public void switchCamera(CameraSwitchHandler switchHandler) {
                if (Camera.getNumberOfCameras() < 2) {
                    switchHandler.onCameraSwitchError("No camera to switch to");
                    return;
                }
                index = (index + 1) % Camera.getNumberOfCameras();
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(index, info);
                switchHandler.onCameraSwitchDone(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            }

            @Override
            public void dispose() {
            }
        };
    }
}
