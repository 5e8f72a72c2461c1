/*
 * Passes every touch on a view to a gesture detector and consumes the event.
 */
package com.baijiayun.live.ui.chat

import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat

internal class GestureTouchListener(private val gestureDetector: GestureDetectorCompat) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        // Returning true stops the view's own onTouchEvent from running.
        return true
    }
}
