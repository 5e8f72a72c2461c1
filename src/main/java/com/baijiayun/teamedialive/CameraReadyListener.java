/*
 * Renderer-ready callback: once the surface texture exists it logs the camera orientation, hands
 * the preview texture to the camera, then rotates the rendered image by that same orientation.
 */
package com.baijiayun.teamedialive;

import android.graphics.SurfaceTexture;

import com.baijiayun.player.DLog;

class CameraReadyListener implements GLRenderer.RenderListener {

    final TeaMediaCamera camera;

    CameraReadyListener(TeaMediaCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onReady(SurfaceTexture st) {
        DLog.e("TeaMediaCamera", "mRenderer onReady");

        DLog.e("TeaMediaCamera", "mCameraInfo.orientation:" + camera.mCameraInfo.orientation);

        camera.setCameraPreviewTexture();
        camera.mRenderer.adjustImageRotation(camera.mCameraInfo.orientation);
    }

}
