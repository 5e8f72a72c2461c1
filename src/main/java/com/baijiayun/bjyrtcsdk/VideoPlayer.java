package com.baijiayun.bjyrtcsdk;

import android.content.Context;

/**
 * A view that a stream's video is rendered into.
 */
public class VideoPlayer {
    private final TextureViewRenderer mRenderView;

    public VideoPlayer(Context context) {
        mRenderView = new TextureViewRenderer(context);
    }

    public TextureViewRenderer getRenderView() {
        return mRenderView;
    }

    public void setMirror(boolean mirror) {
        mRenderView.setMirror(mirror);
    }
}
