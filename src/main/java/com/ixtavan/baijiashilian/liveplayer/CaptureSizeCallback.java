/*
 * Callbacks from VideoCapturerAndroid that push a capture size into the static rtcPlayer. The
 * frame rate, bitrate and key-frame interval come from the player's settings.
 */
package com.ixtavan.baijiashilian.liveplayer;

import com.ixtavan.baijiashilian.liveplayer.camera.CameraEnumerationAndroid;
import com.ixtavan.baijiashilian.liveplayer.tools.FileLog;

class CaptureSizeCallback implements
      VideoCapturerAndroid.OnPortraitVideoSizeCallback {
    final LivePlayer player;
    CaptureSizeCallback(LivePlayer livePlayer){
      this.player = livePlayer;
    }

    @Override
    public void onPortraitVideoSize() {
      // For portrait, the width is three quarters of the height, e.g. height 640 gives width 480.
      // The kbps setting is scaled by 1000.
      LivePlayer.rtcPlayer.setVideoCaptureCapability(
          player.captureVideoHeight * 3 / 4,
          player.captureVideoHeight,
          player.captureVideoMaxFps,
          player.captureVideoKbps * 1000,
          player.caputreVideoKeyFrameInterval);
    }

    @Override public void onResetCaptureFormat(
        CameraEnumerationAndroid.CaptureFormat videoCaptureFormat) {
      int width = videoCaptureFormat.width;
      int height = videoCaptureFormat.height;
      FileLog.d(LivePlayer.class, "bjyavsdk-liveplayer","set capability width=" + width + ", height=" + height);
      LivePlayer.rtcPlayer.setVideoCaptureCapability(videoCaptureFormat.width,
          videoCaptureFormat.height,
          player.captureVideoMaxFps,
          player.captureVideoKbps * 1000,
          player.caputreVideoKeyFrameInterval);

      // Capture is stopped and restarted after the new capability is set, so the restart uses the
      // reset format.
      LivePlayer.rtcPlayer.captureVideoStop();
      LivePlayer.rtcPlayer.captureVideoStart();
    }
  }
