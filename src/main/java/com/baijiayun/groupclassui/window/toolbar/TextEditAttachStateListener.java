/*
 * Drives the soft keyboard for the text edit window from the attach and detach events of the view
 * it listens on. On attach it makes the window_message_send_et field focusable and focused, then
 * asks the InputMethodManager to show the keyboard for it after 100 ms. On detach it hides the
 * keyboard using that field's window token. The field is looked up by id through
 * textEditWindow.plus on each use.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baijiayun.groupclassui.R;

class TextEditAttachStateListener implements View.OnAttachStateChangeListener {
    final TextEditWindow textEditWindow;

    TextEditAttachStateListener(TextEditWindow textEditWindow) {
        this.textEditWindow = textEditWindow;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        // Both plain and touch-mode focusability are set before requestFocus, because a view that
        // cannot be focused will not take focus.
        textEditWindow.plus.id(R.id.window_message_send_et).view().setFocusable(true);
        textEditWindow.plus.id(R.id.window_message_send_et).view().setFocusableInTouchMode(true);
        textEditWindow.plus.id(R.id.window_message_send_et).view().requestFocus();

        // The 100 ms delay gives the newly attached window time to settle focus before the
        // keyboard is requested, since showSoftInput only takes effect for the view that has input
        // focus.
        view.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) textEditWindow.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // If the service is unavailable, the delayed task simply does nothing.
            if (imm == null) {
                return;
            }
            imm.showSoftInput(textEditWindow.plus.id(R.id.window_message_send_et).view(), 0);
        }, 100);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        Context context = textEditWindow.context;

        // Without a context the input service cannot be reached, so nothing is hidden.
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Hiding is attempted only while the input method is active, and the window token is read
        // from the field at detach time.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(textEditWindow.plus.id(R.id.window_message_send_et).view().getWindowToken(), 0);
        }
    }
}
