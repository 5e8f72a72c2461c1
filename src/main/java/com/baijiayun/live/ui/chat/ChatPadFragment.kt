/*
 * Shows the room's chat as a RecyclerView over ChatViewModel.chatMessageFilterList, redrawing the
 * whole list whenever notifyDataSetChange is set. onViewCreated takes the activity's
 * RouterViewModel, builds a ChatViewModel around it and subscribes it, so the router's room must
 * already be set. Each row shows the sender, any recipient, the content and any stored
 * translation. A tap on another user's message makes that user the private-chat target and opens
 * the send dialog through the router view model. A long press calls the row's progress listener.
 * getTranslateText strips bracketed expression codes before translation.
 */
package com.baijiayun.live.ui.chat

import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.live.ui.R
import com.baijiayun.live.ui.base.RouterViewModel
import com.baijiayun.live.ui.base.getActivityViewModel
import com.baijiayun.live.ui.base.getViewModel
import com.baijiayun.live.ui.chat.widget.ChatMessageView

/**
 * The chat pad: the room's messages, a tap on another user's message to chat with that user
 * privately, a long press to translate one, and the button that opens the send dialog.
 */
class ChatPadFragment : Fragment() {

    lateinit var chatViewModel: ChatViewModel
    private lateinit var routerViewModel: RouterViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_chat_pad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The !! fails when no activity view model is returned, so this fragment needs an activity
        // that holds a RouterViewModel.
        routerViewModel = getActivityViewModel<RouterViewModel>()!!
        // The ChatViewModel reads liveRoom through the router view model, so both see one room.
        chatViewModel = getViewModel { ChatViewModel(routerViewModel) }
        chatViewModel.subscribe()
        val adapter = MessageAdapter(this)
        val list = view.findViewById<RecyclerView>(R.id.fragment_chat_pad_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // Bound to viewLifecycleOwner, so a recreated view does not keep the old view's observer.
        chatViewModel.notifyDataSetChange.observe(viewLifecycleOwner, Observer { adapter.notifyDataSetChanged() })
        view.findViewById<View>(R.id.fragment_chat_pad_send).setOnClickListener {
            // The flag choosePrivateChatUser is not set here, so this opens the dialog for
            // everyone.
            routerViewModel.actionShowSendMessageFragment.value = true
        }
    }

    /**
     * The message's text without the room's expressions, for the translation.
     */
    fun getTranslateText(content: String): String {
        var text = content
        // For example, "hi [smile] there" with expression key "smile" becomes "hi  there": trim
        // removes only outer spaces. A null expression map just trims.
        for (expression in chatViewModel.liveRoom.expressions.orEmpty()) {
            text = text.replace("[" + expression.key + "]", "")
        }
        return text.trim()
    }

    private fun choosePrivateChat(position: Int) {
        val from = chatViewModel.chatMessageFilterList[position].from
        // A tap on the current user's own message does nothing.
        if (from.userId == chatViewModel.liveRoom.currentUser.userId) return
        // The target and the flag are set before the action fires, so whoever observes the action
        // already sees both.
        routerViewModel.privateChatUser.value = from
        routerViewModel.choosePrivateChatUser = true
        routerViewModel.actionShowSendMessageFragment.value = true
    }

    class MessageAdapter(val fragment: ChatPadFragment) : RecyclerView.Adapter<MessageAdapter.MessageHolder>() {

        class MessageHolder(val messageView: ChatMessageView) : RecyclerView.ViewHolder(messageView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
            val view = ChatMessageView(parent.context)
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return MessageHolder(view)
        }

        /**
         * The count is read live from the view model's list, so the list and notifyDataSetChange
         * must change together.
         */
        override fun getItemCount() = fragment.chatViewModel.chatMessageFilterList.size

        override fun onBindViewHolder(holder: MessageHolder, position: Int) {
            val message = fragment.chatViewModel.chatMessageFilterList[position]
            val view = holder.messageView
            // The sender's user id and the message time are joined as a string here; a translation
            // stored under any other id is not shown.
            val translation = fragment.chatViewModel.translateMessageModels[message.from.userId + message.time.time]
            // For example, a private message gives "Ann → Bob: hi", with the translation on a
            // second line when one exists.
            view.text = message.from.name + (if (message.toUser != null) " → " + message.toUser!!.name else "") + ": " + message.content +
                    (if (translation != null) "\n" + translation.result else "")
            view.onProgressListener = TranslateProgressListener(this, message)
            val detector = GestureDetectorCompat(view.context, object : GestureDetector.SimpleOnGestureListener() {
                // Returning true on down lets the detector see the rest of the gesture; without it
                // no tap or long press is reported.
                override fun onDown(e: MotionEvent) = true

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    // The holder's current position is read at tap time rather than the one from
                    // binding, since rows can move after binding.
                    fragment.choosePrivateChat(holder.adapterPosition)
                    return true
                }

                override fun onLongPress(e: MotionEvent) {
                    view.onProgressListener?.onProgress()
                }
            })
            // Each bind replaces the reused view's detector and touch listener.
            view.setOnTouchListener(GestureTouchListener(detector))
        }
    }
}
