/*
 * A dialog for writing one chat message. If autoChoosePrivateChatUser is set before the view is
 * created, the recipient is the router view model's privateChatUser; otherwise it goes to
 * everyone. The header names the target, and the send button hands nonempty text and that
 * recipient to the presenter, clears the input and dismisses. Dismissing resets the flag, so the
 * next showing goes to everyone unless it is set again.
 */
package com.baijiayun.live.ui.chat

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.baijiayun.live.ui.R
import com.baijiayun.live.ui.base.BaseDialogFragment
import com.baijiayun.live.ui.base.getRouterViewModel

/**
 * The send dialog: a message to everyone, or to the private-chat user when asked to choose that
 * user.
 */
class MessageSentFragment : BaseDialogFragment() {

    /**
     * With no presenter, a send still clears the input and dismisses, but nothing is sent.
     */
    var presenter: MessageSendPresenter? = null
    private var autoChoosePrivateChatUser = false

    fun setAutoChoosePrivateChatUser(autoChoose: Boolean) {
        autoChoosePrivateChatUser = autoChoose
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_message_send, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The recipient is fixed when the view is made; a later change to privateChatUser does not
        // reach this dialog.
        val toUser = if (autoChoosePrivateChatUser) getRouterViewModel()?.privateChatUser?.value else null
        view.findViewById<TextView>(R.id.fragment_message_send_to).text =
                if (toUser == null) getString(R.string.live_chat_to_everyone) else getString(R.string.live_chat_to_private, toUser.name)
        val input = view.findViewById<EditText>(R.id.fragment_message_send_input)
        view.findViewById<View>(R.id.fragment_message_send_button).setOnClickListener {
            // Empty input keeps the dialog open.
            if (input.text.isNotEmpty()) {
                presenter?.sendMessage(input.text.toString(), toUser)
                input.setText("")
                dismiss()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        autoChoosePrivateChatUser = false
    }
}
