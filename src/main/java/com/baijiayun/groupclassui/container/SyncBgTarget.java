/*
 * Glide target that tiles a loaded bitmap across the background image view of a SyncContainer's
 * blackboard layer.
 */
package com.baijiayun.groupclassui.container;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class SyncBgTarget extends SimpleTarget<Bitmap> {
    final SyncContainer container;

    SyncBgTarget(SyncContainer container) {
        this.container = container;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        BitmapDrawable drawable = new BitmapDrawable(container.getResources(), resource);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // Only the drawable changes here; the image view keeps its current layout params, so its
        // size is left as it was.
        container.blackboardLayer.getBgImageView().setImageDrawable(drawable);
    }
}
