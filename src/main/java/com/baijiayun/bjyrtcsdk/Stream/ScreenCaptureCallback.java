package com.baijiayun.bjyrtcsdk.Stream;

import android.media.projection.MediaProjection;

import com.baijiayun.bjyrtcsdk.Util.LogUtil;

/**
 * Told by MediaProjection that the screen capture of a ScreenStream ended.
 */
class ScreenCaptureCallback extends MediaProjection.Callback {
    final ScreenStream stream;

    ScreenCaptureCallback(ScreenStream stream) {
        this.stream = stream;
    }

    @Override
    public void onStop() {
        LogUtil.w("bjyrtc-ScreenStream", "User revoked permission to capture the screen.");
    }
}
