package com.ixtavan.baijiashilian.liveplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;

import com.ixtavan.baijiashilian.liveplayer.camera.CameraEnumerationAndroid;

/**
 * Stand-in for the engine's camera capturer (a device, no frames on a JVM): opens one of
 * android.hardware.Camera's cameras, keeps the settings it is started with, takes the camera's
 * preview size closest to the one asked for and tells the size callback when that differs or the
 * screen is upright; camera errors are reported by cameraError, as the camera service would.
 */
public class VideoCapturerAndroid {

    public interface CameraEventsHandler {
        void onCameraError(int code, String errMessage);

        void onCameraOpenFailed();

        void onCameraOpening(int cameraId);

        void onFirstFrameAvailable();

        void onCameraOpenSuccess();

        void onCameraClosed();
    }

    public interface OnPortraitVideoSizeCallback {
        void onPortraitVideoSize();

        void onResetCaptureFormat(CameraEnumerationAndroid.CaptureFormat videoCaptureFormat);
    }

    private final int cameraId;
    private final CameraEventsHandler events;
    private final OnPortraitVideoSizeCallback sizeCallback;
    private Camera camera;
    /** {width, height, fps, bps, beauty level} of the last start. */
    public int[] settings;
    public int starts;

    public VideoCapturerAndroid(int cameraId, CameraEventsHandler events, OnPortraitVideoSizeCallback sizeCallback) {
        this.cameraId = cameraId;
        this.events = events;
        this.sizeCallback = sizeCallback;
    }

    public void startCapture(int width, int height, int fps, int bps, int beautyLevel, Context context) {
        settings = new int[]{width, height, fps, bps, beautyLevel};
        starts++;
        events.onCameraOpening(cameraId);
        camera = cameraId < Camera.getNumberOfCameras() ? Camera.open(cameraId) : null;
        if (camera == null) {
            events.onCameraOpenFailed();
            return;
        }
        events.onCameraOpenSuccess();
        Camera.Size best = null;
        for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
            if (best == null || Math.abs(size.width - width) + Math.abs(size.height - height)
                    < Math.abs(best.width - width) + Math.abs(best.height - height)) {
                best = size;
            }
        }
        if (best.width != width || best.height != height) {
            sizeCallback.onResetCaptureFormat(new CameraEnumerationAndroid.CaptureFormat(best.width, best.height));
        }
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            sizeCallback.onPortraitVideoSize();
        }
        events.onFirstFrameAvailable();
    }

    public void stopCapture() throws InterruptedException {
        if (camera != null) {
            camera.release();
            camera = null;
            events.onCameraClosed();
        }
    }

    /** The camera fails while capturing (100: its service died). */
    public void cameraError(int code, String message) {
        events.onCameraError(code, message);
    }
}
