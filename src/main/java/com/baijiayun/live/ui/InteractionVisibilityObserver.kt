/*
 * Shows or hides the single activity's interaction container from a Boolean value: true makes it
 * visible, and false hides it.
 */
package com.baijiayun.live.ui

import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer

class InteractionVisibilityObserver(val activity: LiveRoomSingleActivity) : Observer<Boolean> {
    override fun onChanged(it: Boolean?) {
        // A null value leaves the current visibility unchanged.
        if (it == null) return
        if (it) {
            activity.findViewById<FrameLayout>(R.id.activity_live_room_pad_room_interaction_container).visibility = View.VISIBLE
        } else {
            // GONE, not INVISIBLE, so the hidden container takes up no layout space.
            activity.findViewById<FrameLayout>(R.id.activity_live_room_pad_room_interaction_container).visibility = View.GONE
        }
    }

}
