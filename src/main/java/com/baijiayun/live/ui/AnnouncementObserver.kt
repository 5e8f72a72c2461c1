/*
 * Opens the announcement screen on the triple activity each time the observed flag turns true.
 */
package com.baijiayun.live.ui

import androidx.lifecycle.Observer

class AnnouncementObserver(val activity: LiveRoomTripleActivity) : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {

        if (t == true) activity.navigateToAnnouncement()
    }

}
