package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layer over the whole classroom that holds the windows shown full screen.
 */
public class FullScreenLayer extends FrameLayout {

    /**
     * The attrs constructor lets this layer be inflated from a layout.
     */
    public FullScreenLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
