/*
 * On any event, and regardless of its value, builds a new MessageSendPresenter for the activity's
 * message fragment, binds the two together and shows the fragment as a dialog.
 */
package com.baijiayun.live.ui

import androidx.lifecycle.Observer
import com.baijiayun.live.ui.chat.MessageSendPresenter

class MessageSentObserver(val activity: LiveRoomTripleActivity) : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        // If the fragment is already added, this returns before a second presenter is created or
        // the dialog is shown again.
        if (activity.messageSentFragment.isAdded) return
        activity.messageSendPresenter = MessageSendPresenter(activity.messageSentFragment)
        activity.messageSendPresenter?.setView(activity.messageSentFragment)

        activity.bindVP(activity.messageSentFragment
                ,activity.messageSendPresenter!!)

        if (activity.routerViewModel.choosePrivateChatUser) {
            activity.messageSentFragment.setAutoChoosePrivateChatUser(true)
            // The private-chat request is used once and then reset, so only this opening picks the
            // user automatically.
            activity.routerViewModel.choosePrivateChatUser = false
        }

        activity.showDialogFragment(activity.messageSentFragment)
    }

}
