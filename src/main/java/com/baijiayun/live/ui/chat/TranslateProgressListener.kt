/*
 * On a progress callback from a chat message view, asks the chat view model to translate the
 * message, with the direction chosen by whether the text contains Chinese.
 */
package com.baijiayun.live.ui.chat

import com.baijiayun.live.ui.chat.widget.ChatMessageView
import com.baijiayun.livecore.models.imodels.IMessageModel
import java.util.regex.Pattern

internal class TranslateProgressListener(private val adapter: ChatPadFragment.MessageAdapter, private val message: IMessageModel) : ChatMessageView.OnProgressListener {
    override fun onProgress() {
        //检测是否中文
        val p = Pattern.compile("[\u4E00-\u9FBF]+")
        val m = p.matcher(message.content)
        var originLanguage = ""
        var translateLanguage = ""
        // One character in U+4E00–U+9FBF is enough: "hi 你好" goes zh to en, while "hello" goes en
        // to zh.
        if (m.find()) {
            originLanguage = "zh"
            translateLanguage = "en"
        } else {
            originLanguage = "en"
            translateLanguage = "zh"
        }
        // The request id is built from the sender's userId and the message time.
        val id = message.from.userId + message.time.time
        adapter.fragment.chatViewModel.translateMessage(adapter.fragment.getTranslateText(message.content), id, originLanguage, translateLanguage)
    }
}
