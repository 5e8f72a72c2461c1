/*
 * Relays SurfaceHolder lifecycle events for a BJYInternalMediaPlayer host to everything that
 * depends on the surface: the GL render thread and 360 projection when GL rendering is on, the
 * native layer through static calls keyed by the player handle, and an optional display callback.
 * Flags on the host decide whether the display callback hears about creation or destruction.
 */
package com.baijiayun.player;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {
    final BJYInternalMediaPlayer player;

    SurfaceCallback(BJYInternalMediaPlayer host) {
        this.player = host;
    }

    /**
     * The size follows the layout; the 360 projection is updated only when both VR and GL
     * rendering are on, and the display callback is told whenever it is set.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        DLog.v("BJYMediaPlayerSDK", "surfaceChanged");
        holder.setSizeFromLayout();
        if (this.player.is_360_vr && this.player.mEnableGLRender) {
            if (this.player.m360Director != null) {
                this.player.m360Director.updateProjection(width, height);
            }
        }

        if (this.player.mEnableGLRender) {
            if (this.player.mRenderThread != null) {
                this.player.mRenderThread.surfaceChanged(width, height);
            }

        }

        if (this.player.mDisplayCallback != null) {
            this.player.mDisplayCallback.surfaceChanged(holder, format, width, height);
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        DLog.v("BJYMediaPlayerSDK","surfaceCreated mIgnoreLocalSurfaceCreated:" + this.player.mIgnoreSurfaceCreated);

        // OnSurfaceViewReady runs only when creation is flagged to be ignored, and in that case
        // the display callback below is skipped.
        if (!this.player.mIgnoreSurfaceCreated) {
            this.player.mIgnoreSurfaceCreated = false;
        } else {
            this.player.OnSurfaceViewReady();
        }

        if (this.player.mEnableGLRender) {
            if (this.player.mRenderThread != null) {
                this.player.mRenderThread.surfaceCreated();
            }
        }

        // The native notification and mPlayViewHasBeenCreated happen on every creation, whatever
        // the flags say.
        BJYInternalMediaPlayer.SurfaceCreated(this.player.playerHandle);
        this.player.mPlayViewHasBeenCreated = true;
        if (this.player.mDisplayCallback != null && !this.player.mIgnoreSurfaceCreated) {
            DLog.v("BJYMediaPlayerSDK","mDisplayCallback.surfaceCreated,playerHandle=" + this.player.playerHandle);
            this.player.mDisplayCallback.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        DLog.v("BJYMediaPlayerSDK","surfaceDestroyed,playerHandle=" + this.player.playerHandle);
        if (this.player.mEnableGLRender) {
            if (this.player.mRenderThread != null) {
                this.player.mRenderThread.surfaceDestroyed();
            }
        }

        BJYInternalMediaPlayer.SurfaceDestoryed(this.player.playerHandle);
        this.player.mPlayViewHasBeenDefered = false;
        // Whenever the destroy is not passed on, the ignore flag is cleared, so a set flag holds
        // back just one destroy.
        if (this.player.mDisplayCallback != null && !this.player.mIgnoreSurfaceDestory) {
            DLog.v("BJYMediaPlayerSDK","mDisplayCallback.surfaceDestoryed,playerHandle=" + this.player.playerHandle);
            this.player.mDisplayCallback.surfaceDestoryed(holder);
        }else {
            this.player.mIgnoreSurfaceDestory = false;
        }
    }
}
