/*
 * Scrolls the blackboard vertically and reports where a scroll comes to rest, as a fraction of the
 * scrollable range. Touch up starts a task that checks the position every 100 ms until two checks
 * agree, then calls the listener's onScrollStopped. Scrolling can be turned off entirely, or
 * limited to two-finger gestures.
 */
package com.baijiayun.groupclassui.window.blackboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class BlackboardScrollView extends ScrollView {
    private boolean isSingleFingerScrollEnable = true;
    private boolean forbidScroll = false;
    private ScrollViewListener scrollViewListener;
    /**
     * Milliseconds between the position checks of scrollerTask.
     */
    private int checkInterval = 100;
    boolean doubleFingerConfirmed = false;
    private int initialPosition;
    private boolean isFling = false;
    private GestureDetector.OnGestureListener gestureListener;
    private GestureDetector gestureDetector;
    private Runnable scrollerTask;

    public BlackboardScrollView(Context context) {
        this(context, null);
    }

    public BlackboardScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlackboardScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureListener = new GestureListener(this);
        // 滚动停止后回调当前滚动位置的百分比
        scrollerTask = () -> {
            int newPosition = getScrollY();
            // Equal positions 100 ms apart mean the scroll has stopped; e.g. content bottom 3000
            // and height 1000 give a range of 2000, so a rest at 500 reports 0.25.
            if (initialPosition - newPosition == 0) {
                float percent = ((float) newPosition / getScrollViewHeight());
                if (scrollViewListener != null) {
                    scrollViewListener.onScrollStopped(percent);
                }
            } else {
                initialPosition = getScrollY();
                postDelayed(scrollerTask, checkInterval);
            }
        };
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @TargetApi(21)
    public BlackboardScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Scrollable range in pixels: the bottom of the last child minus this view's height.
     */
    public int getScrollViewHeight() {
        View view = getChildAt(getChildCount() - 1);
        return view.getBottom() - getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Forbidden scrolling never intercepts, so every touch goes on to the whiteboard.
        if (forbidScroll) return false;
        // A second finger down marks a two-finger gesture; a finger lifted clears it.
        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            doubleFingerConfirmed = true;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            doubleFingerConfirmed = false;
        }
        gestureDetector.onTouchEvent(ev);

        // With single-finger scrolling off, only a two-finger gesture may scroll; one finger is
        // left to the child.
        if (!isSingleFingerScrollEnable && !doubleFingerConfirmed) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (forbidScroll) return false;
        // The last finger up ends the gesture and starts the stop check, which keeps polling while
        // a fling still moves the view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            doubleFingerConfirmed = false;
            startScrollTask();
        }
        return super.onTouchEvent(event);
    }

    public void setForbidScroll() {
        forbidScroll = true;
    }

    public void setScrollEnable(boolean enableScroll) {
        isSingleFingerScrollEnable = enableScroll;
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    public void startScrollTask() {
        initialPosition = getScrollY();
        postDelayed(scrollerTask, checkInterval);
    }

    public static interface ScrollViewListener {
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY);

        void onScrollStopped(float percent);
    }
}
