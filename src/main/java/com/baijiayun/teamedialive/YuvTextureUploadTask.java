/*
 * Uploads the preview's Y, U and V buffers into three textures, storing each returned texture id
 * back on the preview, after first setting the preview's willDraw flag to true.
 */
package com.baijiayun.teamedialive;

class YuvTextureUploadTask implements Runnable {

    final Preview preview;
    final int width;
    final int height;

    YuvTextureUploadTask(Preview preview, int width, int height) {
        this.preview = preview;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        // upload the Y plane at full size and the U/V planes at half size
        preview.willDraw = true;
        // The previous id is passed in and the returned one kept, so the next upload receives it
        // again.
        preview.mTextureYId = OpenGlUtils.loadYUVTexture(preview.mGLYBuffer, width, height, preview.mTextureYId);
        preview.mTextureUId = OpenGlUtils.loadYUVTexture(preview.mGLUBuffer, width / 2, height / 2, preview.mTextureUId);
        preview.mTextureVId = OpenGlUtils.loadYUVTexture(preview.mGLVBuffer, width / 2, height / 2, preview.mTextureVId);
    }
}
