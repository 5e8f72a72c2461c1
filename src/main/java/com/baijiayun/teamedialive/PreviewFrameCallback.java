/*
 * Processes every camera preview frame. It times batches of 15 frames to estimate the preview rate
 * and derive dropPreviewTimesBase from encodeFrameFPS. When isUseOurBeauty is set, it converts the
 * NV21 frame to planar YUV, downscales it at or above max_width, and optionally applies the beauty
 * filter. The result goes to the preview renderer and to onGetBeautyVideoFrame. All counters,
 * timestamps and work buffers live on the shared TeaMediaCamera.
 */
package com.baijiayun.teamedialive;

import android.hardware.Camera;

import com.baijiayun.player.DLog;

import java.nio.ByteBuffer;

class PreviewFrameCallback implements Camera.PreviewCallback {
    final TeaMediaCamera camera;

    PreviewFrameCallback(TeaMediaCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frame 1 stamps the start and frame 15 stamps the end, then the counter resets, so each
        // estimate covers one batch of 15 frames.
        this.camera.previewFrameTimes++;
        if (this.camera.previewFrameTimes == 1) {
            this.camera.firstPreviewTime = System.currentTimeMillis();
        } else if (this.camera.previewFrameTimes == 15) {
            this.camera.lastPreviewTime = System.currentTimeMillis();
            double tmpTimesBase = (this.camera.lastPreviewTime - this.camera.firstPreviewTime) * 1.0 / 1000;
            // Example: 15 frames over 0.5 s gives 15 / 0.5 = 30 fps. Zero elapsed time gives
            // Infinity, which the int cast turns into Integer.MAX_VALUE.
            int previewFrameFPS = (int) (this.camera.previewFrameTimes / (tmpTimesBase));
            DLog.e("TeaMediaCamera", "onPreviewFrame.previewFrameFPS:" + previewFrameFPS);
            this.camera.previewFrameTimes = 0;
            if (previewFrameFPS > this.camera.encodeFrameFPS) {
                // Integer math: preview 30 and encode 20 give 30 / 10 = 3. The strict greater-than
                // check keeps the divisor above zero.
                this.camera.dropPreviewTimesBase = previewFrameFPS / (previewFrameFPS - this.camera.encodeFrameFPS);
            } else {
                // Preview not faster than encoding gets a very large base instead.
                this.camera.dropPreviewTimesBase = 10000;
            }
        }
        // A second counter with the same 15-frame timing, used only for the log line below.
        this.camera.willEncodeFrameTimes++;
        if (this.camera.willEncodeFrameTimes == 1) {
            this.camera.firstWillEncodeTime = System.currentTimeMillis();
        } else if (this.camera.willEncodeFrameTimes == 15) {
            this.camera.lastWillEncodeTime = System.currentTimeMillis();
            double tmpWillEncodeTimesBase = (this.camera.lastWillEncodeTime - this.camera.firstWillEncodeTime) * 1.0 / 1000;
            int willEncodeFrameFPS = (int) (this.camera.willEncodeFrameTimes / (tmpWillEncodeTimesBase));
            DLog.e("TeaMediaCamera", "onPreviewFrame.willEncodeFrameFPS:" + willEncodeFrameFPS);
            this.camera.willEncodeFrameTimes = 0;
        }

        if (this.camera.isUseOurBeauty) {
            // The NV21 bytes are written into the backing array of yuv420Buffer, which is reused
            // on every frame.
            TeaMediaCamera.NV21_YUV420P(data, this.camera.yuv420Buffer.array(), this.camera.vsize.width, this.camera.vsize.height);
            ByteBuffer byteBuffer = this.camera.yuv420Buffer;
//                已经大于最大宽度了
            if (this.camera.vsize.width >= this.camera.max_width) {
                // The scaled frame's width is recorded as pic_height and its height as pic_width,
                // and the later steps use these dimensions.
                TeaMediaCamera.ScaleYV12(this.camera.yuv420Buffer.array(), this.camera.viewBuffer.array(), this.camera.vsize.width, this.camera.vsize.height, this.camera.pic_height, this.camera.pic_width);
                byteBuffer = this.camera.viewBuffer;
                this.camera.viewBufferWidth = this.camera.pic_height;
                this.camera.viewBufferHeight = this.camera.pic_width;
            } else {
                this.camera.viewBufferWidth = this.camera.vsize.width;
                this.camera.viewBufferHeight = this.camera.vsize.height;
            }

            // Beauty filtering reads whichever buffer was chosen above, so it runs on the scaled
            // frame when scaling happened.
            if (this.camera.mIsShowBeautyFace) {
                TeaMediaCamera.Beauty_Full_Image(byteBuffer.array(), this.camera.beautyBuffer.array(), this.camera.viewBufferWidth, this.camera.viewBufferHeight, this.camera.beautySigema);
                byteBuffer = this.camera.beautyBuffer;
            }
            // Preview and output both get byteBuffer, the filtered frame when beauty is on.
            this.camera.mRenderer.getPreview().updateNV21Buffer(byteBuffer, this.camera.viewBufferWidth, this.camera.viewBufferHeight);
            // A fresh copy is handed on because the shared buffers are overwritten by the next
            // preview frame.
            byte[] videoBuffer = new byte[byteBuffer.array().length];
            System.arraycopy(byteBuffer.array(), 0, videoBuffer, 0, videoBuffer.length);
            this.camera.onGetBeautyVideoFrame(videoBuffer, this.camera.viewBufferWidth, this.camera.viewBufferHeight);
        }
    }
}
