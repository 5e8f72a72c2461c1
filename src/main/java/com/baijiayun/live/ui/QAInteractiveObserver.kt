/*
 * Sends the triple activity to Q&A interaction on each non-null Unit event.
 */
package com.baijiayun.live.ui

import androidx.lifecycle.Observer

class QAInteractiveObserver(val activity: LiveRoomTripleActivity) : Observer<Unit> {
    override fun onChanged(t: Unit?) {
        t?.let { activity.navigateToQAInteractive() }
    }
}
