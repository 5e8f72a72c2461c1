package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view the local camera is previewed in.
 */
public class LPCameraView extends FrameLayout {
    /**
     * With only this constructor, the view cannot be inflated from XML.
     */
    public LPCameraView(Context context) {
        super(context);
    }
}
