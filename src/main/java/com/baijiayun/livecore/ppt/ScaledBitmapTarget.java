/*
 * A Glide target for the enlarged page image loaded after a pinch-zoom. On success it shows the
 * bitmap and restores the zoom level around the pinch point. On failure it posts a
 * RetryImageLoadTask that advances the whiteboard's backup host index and loads into this same
 * target again. The number of retries is at most the number of backup hosts.
 */
package com.baijiayun.livecore.ppt;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class ScaledBitmapTarget extends SimpleTarget<Bitmap> {

    final LargePicScaleListener owner;
    /**
     * The focal coordinates are the pinch centre from onScaleChange, and the zoom is restored
     * around them.
     */
    final float focalX;
    final float focalY;
    private int retryCount;

    ScaledBitmapTarget(LargePicScaleListener owner, float focalX, float focalY) {
        this.owner = owner;

        this.focalX = focalX;
        this.focalY = focalY;
    }


    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {

        // 换下一个备用域名重试
        if (owner.owner.backupHosts != null && retryCount++ < owner.owner.backupHosts.size()) {
            // The same object is passed as both the owner target and the load target, so each
            // retry lands back in this onLoadFailed and counts against retryCount.
            owner.whiteboardView.post(new RetryImageLoadTask(this, this));
        }
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        owner.whiteboardView.onShapeClear();
        owner.whiteboardView.setCurrentWidth(resource.getWidth());
        owner.whiteboardView.setCurrentHeight(resource.getHeight());
        owner.owner.setCurrentPage(owner.pageIndex);
        owner.whiteboardView.resetDisplayRec(resource.getWidth(), resource.getHeight());
        // The zoom is read before the new bitmap is set and re-applied afterwards, so the larger
        // image appears at the scale the user pinched to.
        float scale = owner.whiteboardView.getScale();
        owner.whiteboardView.setImageBitmap(resource);
        try {
            // If setScale rejects the value with IllegalArgumentException, the exception is
            // swallowed and the bitmap stays shown at its current scale.
            owner.whiteboardView.setScale(scale, focalX, focalY, false);
        } catch (IllegalArgumentException ignore) {
        }
    }
}
