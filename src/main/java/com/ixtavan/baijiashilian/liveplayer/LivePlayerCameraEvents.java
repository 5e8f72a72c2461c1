/*
 * Handles camera lifecycle events from VideoCapturerAndroid for the player. It restarts capture
 * when the camera service dies, records which camera is opening, and reports open success or
 * failure to livePlayerListener when one is set. First-frame and closed events are ignored.
 */
package com.ixtavan.baijiashilian.liveplayer;

import android.hardware.Camera;

import com.ixtavan.baijiashilian.liveplayer.tools.FileLog;

class LivePlayerCameraEvents implements VideoCapturerAndroid.CameraEventsHandler {

  final LivePlayer player;

  LivePlayerCameraEvents(LivePlayer livePlayer) {
    this.player = livePlayer;
  }

  @Override public void onCameraError(int code, String errMessage) {
    FileLog.e(LivePlayer.class, "bjyavsdk-liveplayer", "onCameraError : " + errMessage);
    // camera service died, retry at most 10 times
    if (code == Camera.CAMERA_ERROR_SERVER_DIED
        && player.isVideoCapturing
        && player.retryCameraCount++ < 10) {
      FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer",
          "Camera service died, try to restart camera service.");
      try {
        // An InterruptedException from stopping is only logged, and capture is started again
        // anyway.
        player.videoCapturer.stopCapture();
      } catch (InterruptedException e) {
        FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer", e.getLocalizedMessage());
      }
      // Restarts with the player's stored width, height, frame rate, bitrate times 1000 and beauty
      // level.
      player.videoCapturer.startCapture(player.captureVideoWidth, player.captureVideoHeight,
          player.captureVideoMaxFps, player.captureVideoKbps * 1000,
          player.beautyLevel, player.context);
    }
  }

  @Override public void onCameraOpenFailed() {
    FileLog.e(LivePlayer.class, "bjyavsdk-liveplayer", "onCameraOpenFailed.");
    if (player.livePlayerListener != null) {
      player.livePlayerListener.onOpenCameraFailed(false);
    }
  }

  @Override public void onCameraOpening(int cameraId) {
    // Set when opening starts, before success or failure is known.
    player.curCameraId = cameraId;
  }

  @Override public void onFirstFrameAvailable() {

  }

  @Override public void onCameraOpenSuccess() {
    FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer", "onCameraOpenSuccess.");
    if (player.livePlayerListener != null) {
      player.livePlayerListener.onOpenCameraSuccess();
    }
  }

  @Override public void onCameraClosed() {

  }

}
