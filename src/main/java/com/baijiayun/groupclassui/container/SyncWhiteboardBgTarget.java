/*
 * Glide target that tiles a loaded bitmap as the background of one WhiteboardView and sizes that
 * view by a SyncContainer's whiteboard height.
 */
package com.baijiayun.groupclassui.container;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;

/**
 * 白板背景适配
 */
class SyncWhiteboardBgTarget extends SimpleTarget<Bitmap> {
    final SyncContainer container;
    /**
     * The view to decorate is fixed at construction, so each whiteboard uses its own target
     * instance.
     */
    final WhiteboardView whiteboardView;

    SyncWhiteboardBgTarget(SyncContainer container, WhiteboardView whiteboardView) {
        this.container = container;
        this.whiteboardView = whiteboardView;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        BitmapDrawable drawable = new BitmapDrawable(container.getResources(), resource);
        // Repeating on both axes fills the whiteboard with copies of the bitmap instead of
        // stretching a single one.
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        whiteboardView.setBackground(drawable);
        // The height comes from the container's whiteboardHeight field, not from its measured
        // height, so the view takes whatever value that field holds when the bitmap arrives.
        whiteboardView.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, container.whiteboardHeight)
        );
    }
}
