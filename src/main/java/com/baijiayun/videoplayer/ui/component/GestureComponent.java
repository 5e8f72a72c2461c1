/*
 * Turns raw touches on a full-size FrameLayout into gesture events for the host. An Android
 * GestureDetector recognises down, single tap, double tap and scroll, and the touch listener adds
 * an END event when a touch sequence finishes. Every event goes through gesture to
 * ComponentHost.onGesture, which hands it on to the components. Events are dropped while the
 * component has no host.
 */
package com.baijiayun.videoplayer.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A view over the whole video that reads taps, double taps and scrolls and hands them to the
 * components that take gestures (a tap shows or hides the controller).
 */
public class GestureComponent extends BaseComponent {
    int mWidth;
    int mHeight;

    public GestureComponent(Context context) {
        super(context);
    }

    @Override
    protected View onCreateComponentView(Context context) {
        // A bare FrameLayout is enough: the view draws nothing and only catches touches over the
        // video.
        return new FrameLayout(context);
    }

    @Override
    protected void setKey() {
        key = "gesture_component";
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onInitView() {
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new GestureLayoutListener(this));
        // Each callback returns true. If onDown returned false, the detector would report the down
        // as unhandled, the view would stop receiving the rest of the sequence, and taps and
        // scrolls would never be seen.
        GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                gesture(ComponentHost.GestureEvent.DOWN, e, null, 0, 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                gesture(ComponentHost.GestureEvent.SINGLE_TAP_UP, e, null, 0, 0);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                gesture(ComponentHost.GestureEvent.DOUBLE_TAP, e, null, 0, 0);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll passes the first down event, the current move event, and the distance
                // since the previous scroll callback, so a listener can track both the total drag
                // and each step of it.
                gesture(ComponentHost.GestureEvent.SCROLL, e1, e2, distanceX, distanceY);
                return true;
            }
        });
        getView().setOnTouchListener((v, event) -> {
            boolean handled = detector.onTouchEvent(event);
            // The detector has no callback for a finger lifting, so END is sent here on both UP
            // and CANCEL. Because the detector runs first, END also follows a tap's SINGLE_TAP_UP.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                gesture(ComponentHost.GestureEvent.END, event, null, 0, 0);
            }
            return handled;
        });
    }

    private void gesture(ComponentHost.GestureEvent gestureEvent, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Events are dropped while getHost returns null, so touches without a host do nothing.
        if (getHost() != null) {
            getHost().onGesture(gestureEvent, e1, e2, distanceX, distanceY);
        }
    }
}
