package com.baijiayun.videoplayer.ui.listener;

import android.view.MotionEvent;

/**
 * Gestures on the player, handed by the gesture component to every component that takes them.
 */
public interface OnTouchGestureListener {
    void onSingleTapUp(MotionEvent e);

    void onDown(MotionEvent e);

    void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    /**
     * Called once the last finger lifts or the touch is cancelled, after any tap or scroll of it.
     */
    void onEndGesture();

    void onDoubleTap(MotionEvent e);
}
