package com.baijiayun.groupclassui.chat;

import android.text.Editable;
import android.text.TextWatcher;

import com.baijiayun.groupclassui.R;

/** An empty input makes the send button pick a picture; any text makes it send the text. */
public class InputTextWatcher implements TextWatcher {
    private final ChatWindow window;

    public InputTextWatcher(ChatWindow window) {
        this.window = window;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace alone still counts as text. Mode and icon come from the same length check, so
        // they always agree, including after a paste or a clear.
        window.inputType = s.length() == 0 ? ChatWindow.INPUT_TYPE_IMAGE : ChatWindow.INPUT_TYPE_TEXT;
        window.msgSendIv.setImageResource(s.length() == 0 ? R.drawable.chat_send_image : R.drawable.chat_send_text);
    }
}
