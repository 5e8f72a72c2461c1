/*
 * Keeps the chat pad's message lists in step with the room's ChatVM. subscribe puts four
 * subscriptions into compositeDisposable. Received messages go to receive; revokes and the current
 * user's chat-forbid state go to their consumers; each translation is stored under its message id
 * and then a redraw is asked for. liveRoom is read through the router view model on every use, so
 * the room must be set before subscribe.
 */
package com.baijiayun.live.ui.chat

import androidx.lifecycle.MutableLiveData
import com.baijiayun.live.ui.base.BaseViewModel
import com.baijiayun.live.ui.base.RouterViewModel
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.LPMessageTranslateModel
import com.baijiayun.livecore.models.imodels.IMessageModel

/**
 * The chat pad's messages from the room's ChatVM: all of them, the private ones, and the private
 * ones by the other user's number; revokes, the current user's chat forbid and translations.
 */
class ChatViewModel(val routerViewModel: RouterViewModel) : BaseViewModel() {

    val liveRoom: LiveRoom
        get() = routerViewModel.liveRoom

    /**
     * Translations by their request id (the sender's user id and the message time).
     */
    val translateMessageModels: MutableMap<String, LPMessageTranslateModel> = TranslateModelMapFactory()

    val chatMessageFilterList = ArrayList<IMessageModel>()

    val privateChatMessageFilterList = ArrayList<IMessageModel>()

    val privateChatMessagePool = HashMap<String, MutableList<IMessageModel>>()

    /**
     * Picture messages still being sent.
     */
    val imageMessageUploadingQueue = ArrayList<IMessageModel>()

    /**
     * receive adds one for each message not sent by the current user.
     */
    var receivedNewMsgNum = 0

    /**
     * True while the router view model holds a private-chat user.
     */
    val isPrivateChatMode: Boolean
        get() = routerViewModel.privateChatUser.value != null

    val notifyDataSetChange = MutableLiveData<Unit>()

    var isSelfForbidden = false

    override fun subscribe() {
        compositeDisposable.add(liveRoom.chatVM.observableOfReceiveMessage.subscribe { receive(it) })
        compositeDisposable.add(liveRoom.chatVM.observableOfMsgRevoke.subscribe(MessageRevokeConsumer(this)))
        compositeDisposable.add(liveRoom.observableOfIsSelfChatForbid.subscribe(SelfForbiddenConsumer(this)))
        compositeDisposable.add(liveRoom.chatVM.observableOfReceiveTranslateMessage.subscribe {
            translateMessageModels[it.messageId] = it
            notifyDataSetChange.value = Unit
        })
    }

    private fun receive(message: IMessageModel) {
        chatMessageFilterList.add(message)
        val toUser = message.toUser
        if (toUser != null) {
            privateChatMessageFilterList.add(message)
            // The key is the other party's number. For example, if the current user is "u1", a
            // message from "u2" to "u1" goes under "u2", and one from "u1" to "u3" goes under
            // "u3".
            val other = if (toUser.number == liveRoom.currentUser.number) message.from.number else toUser.number
            privateChatMessagePool.getOrPut(other) { ArrayList() }.add(message)
        }
        // Senders are compared by userId here, whereas the pool key above compares numbers.
        if (message.from.userId != liveRoom.currentUser.userId) receivedNewMsgNum += 1
        notifyDataSetChange.value = Unit
    }

    fun translateMessage(message: String, messageId: String, fromLanguage: String, toLanguage: String) {
        // The reply comes back on observableOfReceiveTranslateMessage, and subscribe stores it by
        // its messageId.
        liveRoom.chatVM.sendTranslateMessage(message, messageId, liveRoom.roomId.toString(), liveRoom.currentUser.userId, fromLanguage, toLanguage)
    }
}
