/*
 * Records the gesture component's view width and height once its layout is done, then unregisters
 * itself.
 */
package com.baijiayun.videoplayer.ui.component;

import android.os.Build;
import android.view.ViewTreeObserver;

class GestureLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final GestureComponent gestureComponent;

    GestureLayoutListener(GestureComponent gestureComponent) {
        this.gestureComponent = gestureComponent;
    }

    @Override
    public void onGlobalLayout() {
        gestureComponent.mWidth = gestureComponent.getView().getWidth();
        gestureComponent.mHeight = gestureComponent.getView().getHeight();
        // removeOnGlobalLayoutListener exists only from API 16. Below that the listener stays
        // registered and re-records the size on every layout pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            gestureComponent.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
