/*
 * Reports each edit of the text window's EditText as a before/after pair on the DrawTextSend
 * subject. beforeTextChanged stores the old text in textEditWindow.beforeText and afterTextChanged
 * reads it back, so the two callbacks share that field and rely on Android calling them in that
 * order.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.text.Editable;
import android.text.TextWatcher;

import com.baijiayun.groupclassui.global.EventKey;

import java.util.HashMap;

class DrawTextWatcher implements TextWatcher {
    final TextEditWindow textEditWindow;

    DrawTextWatcher(TextEditWindow textEditWindow) {
        this.textEditWindow = textEditWindow;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // This is a snapshot of the content before the edit is applied.
        textEditWindow.beforeText = s.toString();

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        HashMap<Object, Object> notice = new HashMap<>();
        notice.put("beforeText", textEditWindow.beforeText);
        // The new text is read from the EditText itself rather than from the callback argument.
        // For example, typing 'b' after 'a' sends beforeText 'a' and afterText 'ab'.
        notice.put("afterText", textEditWindow.editText.getEditableText().toString());
        // One map is published per change, so every keystroke produces a notice.
        textEditWindow.iRouter.getSubjectByKey(EventKey.DrawTextSend).onNext(notice);
    }
}
