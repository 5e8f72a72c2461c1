/*
 * Receives a bitmap loaded by Glide for the courseware manager, shows it in the given image view
 * and sizes the matching whiteboard bitmap shape to that bitmap.
 */
package com.baijiayun.groupclassui.window.coursewaremanage;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;

class CourseManageBitmapTarget extends SimpleTarget<Bitmap> {
    final CourseManageWindow courseManageWindow;
    final ImageView imageView;
    final BitmapShape bitmapShape;

    CourseManageBitmapTarget(CourseManageWindow courseManageWindow, ImageView imageView, BitmapShape bitmapShape) {
        this.courseManageWindow = courseManageWindow;
        this.imageView = imageView;
        this.bitmapShape = bitmapShape;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        imageView.setImageBitmap(resource);
        // The shape takes the loaded bitmap's own pixel width and height, so it is sized only once
        // loading succeeds; this class does nothing for a failed load.
        bitmapShape.setWidth(resource.getWidth());
        bitmapShape.setHeight(resource.getHeight());
    }
}
