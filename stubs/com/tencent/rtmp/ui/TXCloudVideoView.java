package com.tencent.rtmp.ui;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/** Stand-in for LiteAV's video view, whose native renderer cannot run here: a frame layout holding the surface view the engine renders into. */
public class TXCloudVideoView extends FrameLayout {
    private final SurfaceView mSurfaceView;

    public TXCloudVideoView(Context context) {
        super(context);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView);
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }
}
