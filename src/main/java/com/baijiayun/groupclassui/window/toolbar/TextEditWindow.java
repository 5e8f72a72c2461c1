/*
 * Builds a text input panel pinned to the bottom of its parent frame. Its send button publishes
 * the typed text on the router's DrawTextSend subject, then clears the box and hides the soft
 * keyboard. Typing goes to a DrawTextWatcher and attach state goes to a
 * TextEditAttachStateListener, both created with this window. beforeText is never set in this
 * class, so whatever value it holds is sent along with the final text.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.base.QueryPlus;
import com.baijiayun.groupclassui.global.EventKey;

import java.util.HashMap;
import java.util.Map;

public class TextEditWindow extends ToolbarBaseWindow {

    EditText editText;
    String beforeText;
    private TextWatcher textWatcher;

    public TextEditWindow(Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.bjy_group_window_text_edit, null);
        plus = QueryPlus.with(view);
        // Full width and wrap height, pinned to the bottom of the parent frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        view.setLayoutParams(params);
        init();
    }

    private void init() {
        editText = (EditText) plus.id(R.id.window_message_send_et).view();
        view.addOnAttachStateChangeListener(new TextEditAttachStateListener(this));
        textWatcher = new DrawTextWatcher(this);
        editText.addTextChangedListener(textWatcher);
        // 发送按钮点击
        plus.id(R.id.window_message_send_btn).clicked(view -> {
            Map<String, String> textMsg = new HashMap<>();
            textMsg.put("beforeText", beforeText);
            textMsg.put("afterText", editText.getEditableText().toString());
            textMsg.put("end", "true");
            iRouter.getSubjectByKey(EventKey.DrawTextSend).onNext(textMsg);
            // Clearing goes through setEditText, so the watcher is not notified that the box was
            // emptied.
            setEditText("");

            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no input manager there is nothing to hide; the text has already been sent and
            // cleared.
            if (inputMethodManager == null) return;
            if (inputMethodManager.isActive())
                inputMethodManager.hideSoftInputFromWindow(plus.id(R.id.window_message_send_et).view().getWindowToken(), 0);
        });
    }

    /**
     * Replaces the text without the watcher seeing it: the watcher is detached, the text set, the
     * cursor moved to the end (e.g. "abc" puts it at 3), then the watcher is reattached.
     */
    public void setEditText(String text) {
        editText.removeTextChangedListener(textWatcher);
        editText.setText(text);
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(textWatcher);
    }
}
