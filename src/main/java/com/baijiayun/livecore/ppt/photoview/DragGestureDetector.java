/*
 * Turns raw touch events into drag and fling callbacks on a DragListener, feeding each event first
 * to a ScaleGestureDetector. One active pointer is followed: movement from its last position is
 * reported as drag deltas once the total distance reaches the system touch slop. On release, if a
 * drag happened and the velocity is at least the minimum fling velocity, a fling is reported.
 * Blocking touch makes the detector ignore events entirely, and an IllegalArgumentException during
 * handling counts as a consumed event.
 */
package com.baijiayun.livecore.ppt.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class DragGestureDetector {
    /**
     * Active pointer id initialized to be an invalid pointer id.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * Active pointer index initialized to be 0.
     */
    private int activePointerIndex = 0;

    /**
     * When set, onTouchEvent returns false at once and even the scale detector sees nothing.
     */
    private boolean touchBlocked = false;

    /**
     * Threshold values for onFling and offset motions
     */
    private final float minVelocity;
    private final float touchSlop;

    /**
     * Point deltas are measured from; it is not moved until dragging starts, so small moves below
     * the slop add up from the down point.
     */
    private float lastX;
    private float lastY;

    /**
     * ScaleGestureDetector fed with every touch event before drag handling
     */
    private final ScaleGestureDetector scaleDetector;

    /**
     * VelocityTracker for movement vectors
     */
    private VelocityTracker velocityTracker;
    DragListener listener;

    public void setTouchBlocked(boolean touchBlocked) {
        this.touchBlocked = touchBlocked;
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Set once the slop is passed and kept until the next ACTION_DOWN.
     */
    private boolean dragging;

    DragGestureDetector(Context context, DragListener listener) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();

        this.listener = listener;

        ScaleGestureDetector.OnScaleGestureListener scaleListener =
                new ScaleGestureListener(this);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    /**
     * An index that does not fit the event makes getX throw; the first pointer's position is used
     * instead.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    /**
     * Exceptions of this type from scaling or drag handling report the event as consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (touchBlocked) return false;
        try {
            scaleDetector.onTouchEvent(event);

            return handleTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    private boolean handleTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The first pointer down becomes the active one, and a fresh VelocityTracker
                // starts with this event.
                activePointerId = ev.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                }
                lastX = getActiveX(ev);
                lastY = getActiveY(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = getActiveX(ev);
                float y = getActiveY(ev);
                float dx = x - lastX, dy = y - lastY;

                if (!dragging) {

                    // With a slop of 8, moving 6 right and 6 down gives about 8.49, so dragging
                    // starts and the first onDrag receives the whole (6, 6).
                    dragging = Math.sqrt((dx * dx) + (dy * dy))
                            >= touchSlop;
                }

                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;

                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;

                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;

                if (dragging) {
                    if (null != velocityTracker) {
                        lastX = getActiveX(ev);
                        lastY = getActiveY(ev);


                        velocityTracker.addMovement(ev);


                        // Velocity in pixels per second, the same unit as the minimum fling
                        // velocity.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(),
                                vY = velocityTracker.getYVelocity();


                        // The faster axis decides; with vX -1200, vY 300 and a minimum of 150,
                        // onFling gets (x, y, 1200, -300), the signs reversed.
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minVelocity) {
                            listener.onFling(
                                    lastX, lastY, -vX, -vY);
                        }
                    }
                }

                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // When the lifted pointer was the active one, the other of the first two pointers
                // takes over and lastX/lastY jump to it so the next delta does not leap.
                final int pointerIndex = PointerHelper.getPointerIndex(ev.getAction());
                final int pointerId = ev.getPointerId(pointerIndex);

                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                }
                break;
        }

        // Recomputed after every event; id 0 is looked up when no pointer is active, and an index
        // that does not fit is covered by the fallback in getActiveX.
        activePointerIndex = ev.findPointerIndex(MotionEvent.INVALID_POINTER_ID == activePointerId ? 0 : activePointerId);
        return true;
    }
}
