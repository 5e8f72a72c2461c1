package com.baijiayun.live.ui.chat

import com.baijiayun.live.ui.base.RouterViewModel
import com.baijiayun.livecore.models.imodels.IUserModel

/**
 * Sends what the send dialog gives through the room's ChatVM, to everyone or privately.
 */
class MessageSendPresenter(private var view: MessageSentFragment) {

    /**
     * Set by bindVP. sendMessage throws if called before that.
     */
    lateinit var routerViewModel: RouterViewModel

    fun setView(view: MessageSentFragment) {
        this.view = view
    }

    fun sendMessage(content: String, toUser: IUserModel?) {
        // A null toUser sends the message to everyone.
        if (toUser == null) {
            routerViewModel.liveRoom.chatVM.sendMessage(content)
        } else {
            routerViewModel.liveRoom.chatVM.sendMessage(content, toUser)
        }
    }
}
