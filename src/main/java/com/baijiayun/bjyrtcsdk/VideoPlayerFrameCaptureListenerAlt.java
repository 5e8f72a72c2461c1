package com.baijiayun.bjyrtcsdk;

import android.graphics.Bitmap;

import com.baijiayun.bjyrtcsdk.Stream.AbstractStream;

import org.webrtc.EglRenderer;

class VideoPlayerFrameCaptureListenerAlt implements EglRenderer.FrameListener {

    final VideoPlayer player;
    final AbstractStream.CaptureCallback callback;


    /**
     * It behaves the same as VideoPlayerFrameCaptureListener: the player is stored but unused and
     * each frame is passed on.
     */
    VideoPlayerFrameCaptureListenerAlt(VideoPlayer player, AbstractStream.CaptureCallback callback) {
        this.player = player;
        this.callback = callback;
    }


    @Override
    public void onFrame(Bitmap frame) {
        callback.onCapture(frame);
    }
}
