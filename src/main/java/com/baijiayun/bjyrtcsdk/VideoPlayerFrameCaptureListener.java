/*
 * Adapts an AbstractStream capture callback to EglRenderer's frame listener, passing each bitmap
 * delivered to onFrame straight to onCapture without filtering.
 */
package com.baijiayun.bjyrtcsdk;

import android.graphics.Bitmap;

import com.baijiayun.bjyrtcsdk.Stream.AbstractStream;

import org.webrtc.EglRenderer;

class VideoPlayerFrameCaptureListener implements EglRenderer.FrameListener {

    final VideoPlayer player;
    final AbstractStream.CaptureCallback callback;


    VideoPlayerFrameCaptureListener(VideoPlayer player, AbstractStream.CaptureCallback callback) {
        this.player = player;
        this.callback = callback;
    }


    @Override
    public void onFrame(Bitmap frame) {
        callback.onCapture(frame);
    }
}
