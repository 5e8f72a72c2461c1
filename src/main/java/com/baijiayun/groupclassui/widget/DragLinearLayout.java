/*
 * Lets a LinearLayout be dragged about its parent by changing its own margins. dispatchTouchEvent
 * sees every event before the children do. On a press it records the raw screen position and calls
 * the listener. On a move it sets dragged once the finger has passed the system touch slop. From
 * then on onInterceptTouchEvent takes the gesture from the children, and onTouchEvent shifts the
 * left and top margins by each move's delta, clamped to the parent, and reports the new margins.
 */
package com.baijiayun.groupclassui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A bar the user drags about its parent; a press is told first, then each new place as margins.
 * Its buttons keep the touches that do not drag.
 */
public class DragLinearLayout extends LinearLayout {

    public interface OnUpdateLayoutParamsListener {
        /**
         * Called after each drag step; right and bottom are passed on unchanged.
         */
        void onUpdateLayoutParams(int leftMargin, int topMargin, int rightMargin, int bottomMargin);

        void onActionDown();
    }

    private OnUpdateLayoutParamsListener listener;
    /**
     * Distance in pixels, scaled for the screen density, that a finger must travel before a touch
     * counts as a drag.
     */
    private final int touchSlop;
    /**
     * These are raw screen coordinates, so the deltas stay right while the view moves under the
     * finger.
     */
    private float downX, downY, lastX, lastY;
    private boolean dragged;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnUpdateLayoutParamsListener(OnUpdateLayoutParamsListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = event.getRawX();
            downY = lastY = event.getRawY();
            dragged = false;
            if (listener != null) listener.onActionDown();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Measured from the press point rather than the last move, so small moves add up.
            // Example: slop 8, finger 6 and 6 away gives hypot about 8.49, which starts a drag.
            // Once set, dragged stays true until the next press.
            dragged |= Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > touchSlop;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragged) {
            MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
            ViewGroup parent = (ViewGroup) getParent();
            // Example of the clamp: parent 1000 wide, bar 200, margin 790, dx +30 gives min(800,
            // 820) = 800.
            params.leftMargin = Math.max(0, Math.min(parent.getWidth() - getWidth(), params.leftMargin + Math.round(event.getRawX() - lastX)));
            params.topMargin = Math.max(0, Math.min(parent.getHeight() - getHeight(), params.topMargin + Math.round(event.getRawY() - lastY)));
            lastX = event.getRawX();
            lastY = event.getRawY();
            setLayoutParams(params);
            if (listener != null) {
                listener.onUpdateLayoutParams(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
            }
        }
        // Consumes every event, so a press on the bar's own background still brings the following
        // moves here.
        return true;
    }
}
