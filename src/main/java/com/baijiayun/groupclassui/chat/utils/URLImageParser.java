/*
 * Hands out wrapper drawables for text, each given square bounds of the text size at once and
 * filled in when Glide has loaded its URL. The wrapper draws nothing until the loaded picture is
 * set into it; then the TextView is invalidated so the text is drawn again with it. If Glide
 * clears the load, the wrapper goes back to drawing nothing.
 */
package com.baijiayun.groupclassui.chat.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/** Pictures for text: each is empty until its address has loaded, then the text is drawn again. */
public class URLImageParser {
    private final TextView textView;
    private final int size;

    /** The pictures are square, as high as the text. */
    public URLImageParser(TextView textView, float textSize) {
        this.textView = textView;
        // Rounded to whole pixels, so a text size of 15.6 gives 16.
        this.size = Math.round(textSize);
    }

    public Drawable getDrawable(String url) {
        URLDrawable drawable = new URLDrawable();
        // The bounds are set before returning, so the text reserves room for the picture before it
        // arrives.
        drawable.setBounds(0, 0, size, size);
        Glide.with(textView.getContext()).load(url).into(new CustomTarget<Drawable>(size, size) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // The loaded picture gets the same bounds, since a drawable's default bounds are
                // empty and it would draw nothing.
                resource.setBounds(0, 0, size, size);
                drawable.picture = resource;
                textView.invalidate();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                drawable.picture = null;
            }
        });
        return drawable;
    }

    private static class URLDrawable extends Drawable {
        Drawable picture;

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (picture != null) picture.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
