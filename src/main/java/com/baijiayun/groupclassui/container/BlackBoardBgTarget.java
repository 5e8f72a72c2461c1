/*
 * Receives a bitmap loaded by Glide and shows it, tiled, as the background image of a
 * BlackBoardContainer's blackboard layer, then resizes that image view to span the container.
 */
package com.baijiayun.groupclassui.container;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class BlackBoardBgTarget extends SimpleTarget<Bitmap> {
    final BlackBoardContainer container;

    BlackBoardBgTarget(BlackBoardContainer container) {
        this.container = container;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        BitmapDrawable drawable = new BitmapDrawable(container.getResources(), resource);
        // Repeating on both axes tiles a small bitmap across the view instead of stretching one
        // copy.
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // The width fills the parent and the height copies the container's measured height at load
        // time, so the tiles cover the whole board area.
        container.blackboardLayer.getBgImageView().setImageDrawable(drawable);
        // 宽高铺满，确保整体呈 '平铺' 状
        container.blackboardLayer.getBgImageView().setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, container.getMeasuredHeight()));
    }
}
