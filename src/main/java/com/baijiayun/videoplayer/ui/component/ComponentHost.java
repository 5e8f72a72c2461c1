package com.baijiayun.videoplayer.ui.component;

import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Where a component sends its events and gestures: the view that holds it (BJYVideoView).
 */
public interface ComponentHost {
    /**
     * Components read player state through it, as ControllerComponent reads the video info.
     */
    StateGetter getStateGetter();

    void onComponentEvent(BaseComponent source, int eventCode, Bundle bundle);

    void onGesture(GestureEvent event, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    enum GestureEvent {
        SINGLE_TAP_UP, DOWN, SCROLL, END, DOUBLE_TAP
    }
}
