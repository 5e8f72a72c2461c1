/*
 * Glide target that turns a loaded bitmap into a tiled drawable, sets it as the background of one
 * WhiteboardView, and sizes that view to the height of a BlackBoardContainer.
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

class BlackBoardWhiteboardBgTarget extends SimpleTarget<Bitmap> {
    final BlackBoardContainer container;
    /**
     * The view that receives the background is fixed at construction, so each whiteboard needs its
     * own target instance.
     */
    final WhiteboardView whiteboardView;

    BlackBoardWhiteboardBgTarget(BlackBoardContainer container, WhiteboardView whiteboardView) {
        this.container = container;
        this.whiteboardView = whiteboardView;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        BitmapDrawable drawable = new BitmapDrawable(container.getResources(), resource);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // It is set as the view background rather than as content, so the tiles are drawn behind
        // the whiteboard's own drawing.
        whiteboardView.setBackground(drawable);
        // LinearLayout params replace the view's current ones, and the height is the container's
        // measured height at the moment the bitmap arrives.
        whiteboardView.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, container.getMeasuredHeight())
        );
    }
}
