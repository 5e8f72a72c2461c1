/*
 * Moves or resizes a titled window by changing its margin layout params, and reports the result
 * when the finger lifts. On a press, dispatchTouchEvent records raw positions and whether the
 * press landed on the scale icon or the title bar. Moves past the touch slop set dragged, and a
 * lift with no drag is reported as a single tap. drags() combines the press flags with
 * receiveOrder and allowTouch, and it gates both intercepting and handling. onTouchEvent then
 * either grows the width and height from the icon or shifts the margins, clamped to the parent.
 */
package com.baijiayun.groupclassui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.window.BaseWindow;

/**
 * The frame of a titled window: a drag moves it in its parent, a drag from the scale icon scales
 * it; each is reported when the finger lifts. A touch that does not drag is a single tap.
 */
public class DragScaleRelativeLayout extends RelativeLayout {
    private BaseWindow.OnWindowRepositionListener repositionListener;
    private BaseWindow.OnSingleTapListener singleTapListener;
    /**
     * Starts true, so dragging works until it is turned off; allowTouch and fixedRatio start
     * false.
     */
    private boolean receiveOrder = true;
    private boolean allowTouch;
    private boolean fixedRatio;
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    /**
     * Reset on each press: scaling and fromTitle come from where the press landed, and dragged is
     * set once the finger leaves the slop.
     */
    private boolean dragged, scaling, fromTitle;

    public DragScaleRelativeLayout(Context context) {
        this(context, null);
    }

    public DragScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnWindowRepositionListener(BaseWindow.OnWindowRepositionListener listener) {
        repositionListener = listener;
    }

    public void setOnSingleTapListener(BaseWindow.OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    public void setReceiveOrder(boolean receiveOrder) {
        this.receiveOrder = receiveOrder;
    }

    public void setAllowTouch(boolean allowTouch) {
        this.allowTouch = allowTouch;
    }

    public void setFixedRatio(boolean fixedRatio) {
        this.fixedRatio = fixedRatio;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                dragged = false;
                // The child's bounds are in its parent's coordinates and the press is in this
                // layout's coordinates. A missing or hidden icon never starts a scale.
                scaling = contains(findViewById(R.id.window_titled_scale_icon), event);
                fromTitle = contains(findViewById(R.id.window_titled_top_container), event);
                break;
            case MotionEvent.ACTION_MOVE:
                dragged |= Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > touchSlop;
                break;
            case MotionEvent.ACTION_UP:
                // Sent on any lift whose gesture stayed within the slop, even if a child handled
                // the press.
                if (!dragged && singleTapListener != null) singleTapListener.onSingleTap(event);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private static boolean contains(View child, MotionEvent event) {
        return child != null && child.getVisibility() == VISIBLE && event.getX() >= child.getLeft() && event.getX() < child.getRight()
                && event.getY() >= child.getTop() && event.getY() < child.getBottom();
    }

    private boolean drags() {
        // With allowTouch false the window drags from anywhere; with it true, only from the title
        // bar or the scale icon. With receiveOrder false, no drag works at all.
        return receiveOrder && (scaling || fromTitle || !allowTouch);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The gesture is taken only after the slop, so taps still reach the buttons inside the
        // window.
        return dragged && drags();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so it passes on to the parent.
        if (!drags()) return false;
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragged) {
            int dx = Math.round(event.getRawX() - lastX), dy = Math.round(event.getRawY() - lastY);
            lastX = event.getRawX();
            lastY = event.getRawY();
            ViewGroup parent = (ViewGroup) getParent();
            if (scaling) {
                // The width is at least four slops and at most the space right of the left margin.
                // Example: slop 8, parent 1000, margin 700, width 250, dx +80 gives min(300, 330)
                // = 300.
                int width = Math.max(touchSlop * 4, Math.min(parent.getWidth() - params.leftMargin, getWidth() + dx));
                // With a fixed ratio the height follows the width in integer arithmetic: 300 * 150
                // / 250 = 180. Otherwise the height takes dy, with the same four-slop floor and no
                // upper clamp.
                params.height = fixedRatio ? width * getHeight() / getWidth() : Math.max(touchSlop * 4, getHeight() + dy);
                params.width = width;
            } else {
                params.leftMargin = Math.max(0, Math.min(parent.getWidth() - getWidth(), params.leftMargin + dx));
                params.topMargin = Math.max(0, Math.min(parent.getHeight() - getHeight(), params.topMargin + dy));
            }
            setLayoutParams(params);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && dragged && repositionListener != null) {
            if (scaling) {
                repositionListener.OnWindowScale(params.width, params.height);
            } else {
                repositionListener.onWindowMove(params.leftMargin, params.topMargin);
            }
        }
        return true;
    }
}
