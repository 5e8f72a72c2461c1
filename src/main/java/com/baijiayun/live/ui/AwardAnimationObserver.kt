/*
 * Forwards each non-null string to the single activity's award animation, and drops null
 * emissions.
 */
package com.baijiayun.live.ui

import androidx.lifecycle.Observer

class AwardAnimationObserver(val activity: LiveRoomSingleActivity) : Observer<String> {
    override fun onChanged(t: String?) {
        t?.let {
            activity.showAwardAnimation(t)
        }
    }

}
