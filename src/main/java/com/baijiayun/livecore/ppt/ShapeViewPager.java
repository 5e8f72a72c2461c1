package com.baijiayun.livecore.ppt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of a PPT view's pages. With touch off it takes no swipe, and no swipe goes past
 * maxPageIndex; a call may go to any page.
 */
public class ShapeViewPager extends ViewPager {
    public boolean isSmallBlackboard;
    /**
     * Integer.MAX_VALUE puts no limit on swipes.
     */
    public int maxPageIndex = Integer.MAX_VALUE;
    public int currentPageIndex;
    /** The pager's scroll state, as its page change listener last heard it. */
    public int mState;
    private boolean shapeTouchEnable = true;
    private float downX;

    public ShapeViewPager(Context context) {
        super(context);
    }

    public void setShapeTouchEnable(boolean shapeTouchEnable) {
        this.shapeTouchEnable = shapeTouchEnable;
    }

    /** A swipe towards the next page from the last page allowed is refused. */
    private boolean refuses(MotionEvent event) {
        // downX is kept even with touch off, so turning touch on mid-gesture still has a start
        // point.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        // A move left of where the finger went down heads for the next page, so only that is
        // refused at the limit. Swiping back still works.
        return !shapeTouchEnable || (getCurrentItem() >= maxPageIndex && event.getX() < downX);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // refuses always runs first, so downX is set even when the pager would not intercept.
        return !refuses(event) && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !refuses(event) && super.onTouchEvent(event);
    }
}
