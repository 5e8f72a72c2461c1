package com.baijiayun.live.ui.chat.widget

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

/**
 * One chat message on the chat pad; its OnProgressListener asks for the message's translation.
 */
class ChatMessageView(context: Context) : AppCompatTextView(context) {

    interface OnProgressListener {
        fun onProgress()
    }

    /**
     * The adapter sets this on each bind. While it is null, a long press does nothing.
     */
    var onProgressListener: OnProgressListener? = null
}
