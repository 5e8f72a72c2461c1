/*
 * Holds a SurfaceView at child index 0 under a watermark text view, and hands that surface to the
 * player through bindRender. onVideoSizeChange stores the video's display size, scaling the width
 * by the sample aspect ratio. onMeasure then sizes the surface to the largest box of that ratio
 * inside the view, centred by its gravity.
 */
package com.baijiayun.videoplayer.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baijiayun.videoplayer.player.IPlayer;

/**
 * The view a video is shown in: a surface the player draws on, kept to the video's aspect ratio,
 * and the video's watermark over it.
 */
public class BJYPlayerView extends FrameLayout {
    private IPlayer player;
    private SurfaceView renderView;
    /**
     * Starts at -1 so the constructor's setRenderType(0, false) is not skipped.
     */
    private int renderType = -1;
    private final TextView waterMarkView;
    private int videoWidth;
    private int videoHeight;

    public BJYPlayerView(Context context) {
        this(context, null);
    }

    public BJYPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 keeps the surface below the watermark, whichever is added first.
        setRenderType(0, false);
        waterMarkView = new TextView(context);
        waterMarkView.setVisibility(View.GONE);
        addView(waterMarkView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setVideoPlayer(IPlayer player) {
        this.player = player;
    }

    /**
     * Type 0 is the only render, a SurfaceView; force makes a new one (for a new player).
     */
    public void setRenderType(int renderType, boolean force) {
        if (this.renderType == renderType && !force) {
            return;
        }
        this.renderType = renderType;
        if (renderView != null) {
            // The old surface is dropped, so bindRender must run again for the player to draw on
            // the new one.
            removeView(renderView);
        }
        renderView = new SurfaceView(getContext());
        addView(renderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void bindRender() {
        if (player != null) {
            // Does nothing until setVideoPlayer has given a player.
            player.setRenderView(renderView);
        }
    }

    public void showWaterMark(String waterMark) {
        waterMarkView.setText(waterMark);
        waterMarkView.setVisibility(TextUtils.isEmpty(waterMark) ? View.GONE : View.VISIBLE);
    }

    public void onVideoSizeChange(int width, int height, int sarNum, int sarDen) {
        // Example: 720x576 with SAR 16:15 gives width 768. If either SAR part is zero or negative,
        // the width is left as is.
        videoWidth = sarNum > 0 && sarDen > 0 ? width * sarNum / sarDen : width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            LayoutParams params = (LayoutParams) renderView.getLayoutParams();
            // The sizes are cross-multiplied in long to avoid overflow. True means the video is
            // wider than the view, so it fills the width: a 1000x1000 view with 1920x1080 video
            // gives 1000x562.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                params.width = width;
                params.height = width * videoHeight / videoWidth;
            } else {
                // Otherwise the video fills the height: a 1000x1000 view with 720x1280 video gives
                // 562x1000.
                params.width = height * videoWidth / videoHeight;
                params.height = height;
            }
        }
        // The layout params are changed before super.onMeasure, so this same pass measures the
        // surface at its new size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
