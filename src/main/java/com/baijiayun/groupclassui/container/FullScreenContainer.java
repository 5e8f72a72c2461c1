package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.util.AttributeSet;

import com.baijiayun.groupclassui.layer.FullScreenLayer;

/**
 * The classroom's full-screen container.
 */
public class FullScreenContainer extends FullScreenLayer {

    public FullScreenContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called when the room has been entered again: what was full screen is let go, and the new
     * room's layout says again what is.
     */
    public void subscribe() {
        // Every child is removed, whatever put it there; nothing is restored here.
        removeAllViews();
    }
}
