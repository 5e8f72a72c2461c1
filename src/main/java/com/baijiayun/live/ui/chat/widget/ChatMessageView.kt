package com.baijiayun.live.ui.chat.widget

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

/**
 * One chat message on the chat pad; a long press on it asks for its translation.
 */
class ChatMessageView(context: Context) : AppCompatTextView(context) {

    interface OnProgressListener {
        fun onProgress()
    }

    var onProgressListener: OnProgressListener? = null
}
