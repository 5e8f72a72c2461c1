/*
 * Passes the outcome of the Glide load to the fragment's loading label. On success the label is
 * hidden, and on failure it shows the failure text. Both callbacks return false, so Glide still
 * handles the target as usual.
 */
package com.baijiayun.videoplayer.ui.playback.chat.preview;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.baijiayun.videoplayer.ui.R;

class PictureLoadListener implements RequestListener<Drawable>{
    final ChatPictureViewFragment fragment;

    PictureLoadListener(ChatPictureViewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs only after init has bound tvLoading, because the request starts after that binding.
     */
    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        fragment.tvLoading.setVisibility(View.GONE);
        // Returning false lets Glide put the drawable into the ImageView itself.
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // The label's own context: the request outlives a fragment dismissed while it loads.
        fragment.tvLoading.setText(R.string.live_image_loading_fail);
        // The label stays visible with the failure text, and false leaves the target's own failure
        // handling to Glide.
        return false;
    }
}
