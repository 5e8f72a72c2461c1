/*
 * Passes the texture view's current width and height to the host player's render thread, and does
 * nothing when there is no render thread.
 */
package com.baijiayun.player;

class TextureSizeRunnable implements Runnable{
    final SurfaceTextureListener host;

    TextureSizeRunnable(SurfaceTextureListener host) {
        this.host = host;
    }

    @Override
    public void run() {
        if(host.player.mRenderThread != null) {
            host.player.mRenderThread.surfaceChanged(host.player.mTextureView.getWidth(), host.player.mTextureView.getHeight());
        }

    }
}
