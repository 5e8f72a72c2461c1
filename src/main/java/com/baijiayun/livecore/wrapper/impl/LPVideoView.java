package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view a remote user's video is played into.
 */
public class LPVideoView extends FrameLayout {
    /**
     * Only this constructor exists, so the view is made in code and cannot be inflated from XML.
     */
    public LPVideoView(Context context) {
        super(context);
    }
}
