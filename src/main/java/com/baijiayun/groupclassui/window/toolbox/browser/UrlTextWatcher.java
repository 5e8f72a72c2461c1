package com.baijiayun.groupclassui.window.toolbox.browser;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The URL bar's go button and the publish button work only while a URL is typed, so an empty URL
 * is neither opened nor published.
 */
class UrlTextWatcher implements TextWatcher {
    final BrowserWindow window;

    UrlTextWatcher(BrowserWindow window) {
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
        // Whitespace alone counts as empty, so "  " disables both buttons.
        boolean typed = s.toString().trim().length() > 0;
        window.ivRefresh.setEnabled(typed);
        window.btnPublish.setEnabled(typed);
    }
}
