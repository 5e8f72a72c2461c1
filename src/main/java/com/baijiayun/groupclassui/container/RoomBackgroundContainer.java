/*
 * Shows the room's background picture, loaded by Glide from a URL and scaled to fill the view,
 * with the overflow cropped.
 */
package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * The room's background picture behind the classroom.
 */
public class RoomBackgroundContainer extends AppCompatImageView {

    public RoomBackgroundContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setBgUrl(String url) {
        // A later call replaces the earlier load into this view.
        Glide.with(this).load(url).into(this);
    }
}
