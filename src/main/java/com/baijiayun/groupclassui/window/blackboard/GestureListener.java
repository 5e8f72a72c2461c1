package com.baijiayun.groupclassui.window.blackboard;

import android.view.GestureDetector;

/**
 * Gestures seen by the blackboard's scroll view before it intercepts them; it consumes none, so
 * the scroll view and the whiteboard handle every touch themselves.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * No callback is overridden, so every SimpleOnGestureListener default returns false.
     */
    final BlackboardScrollView scrollView;

    GestureListener(BlackboardScrollView scrollView) {
        this.scrollView = scrollView;
    }
}
