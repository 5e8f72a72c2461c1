/*
 * Passes the view's layout params to SmallBlackboardWindow.setWindowLayoutParams each time the
 * view attaches to a window; detaching does nothing.
 */
package com.baijiayun.groupclassui.window.toolbox.smallblackboard;

import android.view.View;

class WindowAttachListener implements View.OnAttachStateChangeListener {
    final SmallBlackboardWindow window;

    WindowAttachListener(SmallBlackboardWindow window) {
        this.window = window;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        window.setWindowLayoutParams(v.getLayoutParams());
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
