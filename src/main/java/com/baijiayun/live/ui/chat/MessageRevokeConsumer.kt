/*
 * Handles a message revoke by removing that message id from the view model's translation map,
 * image upload queue, both filter lists and the current private-chat pool, adjusting the unread
 * count, then posting to notifyDataSetChange so observers redraw.
 */
package com.baijiayun.live.ui.chat

import com.baijiayun.livecore.models.LPMessageRevoke
import com.baijiayun.livecore.models.imodels.IMessageModel
import io.reactivex.functions.Consumer

internal class MessageRevokeConsumer(private val viewModel: ChatViewModel) : Consumer<LPMessageRevoke> {
    override fun accept(lpMessageRevoke: LPMessageRevoke) {
        viewModel.translateMessageModels.remove(lpMessageRevoke.messageId)

        //撤回他人消息时，未读消息数量减一
        if (lpMessageRevoke.fromId != viewModel.liveRoom.currentUser.userId) {
            viewModel.receivedNewMsgNum = viewModel.receivedNewMsgNum - 1
        }
        //删除"发送中"的消息
        for (uploadingMessage in viewModel.imageMessageUploadingQueue) {
            if (lpMessageRevoke.messageId == uploadingMessage.id) {
                viewModel.imageMessageUploadingQueue.remove(uploadingMessage)
                // Leaving the loop right after remove stops iteration over a changed list, so only
                // the first entry with this id is removed.
                break
            }
        }
        for (model in viewModel.privateChatMessageFilterList) {
            if (lpMessageRevoke.messageId == model.id) {
                viewModel.privateChatMessageFilterList.remove(model)
                break
            }
        }
        for (model in viewModel.chatMessageFilterList) {
            if (lpMessageRevoke.messageId == model.id) {
                viewModel.chatMessageFilterList.remove(model)
                break
            }
        }
        //删除当前私聊对象消息池中的消息
        if (viewModel.isPrivateChatMode) {
            // Only the pool of the current private-chat user is touched; the !! requires
            // privateChatUser to be set whenever private mode is on.
            val list = viewModel.privateChatMessagePool[viewModel.routerViewModel.privateChatUser.value!!.number] as MutableList<IMessageModel>?
            if (list != null) {
                for (i in list) {
                    if (lpMessageRevoke.messageId == i.id) {
                        list.remove(i)
                        break
                    }
                }
            }
        }
        viewModel.notifyDataSetChange.value = Unit
    }
}
