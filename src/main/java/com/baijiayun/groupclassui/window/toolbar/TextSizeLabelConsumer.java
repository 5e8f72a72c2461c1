/*
 * An RxJava Consumer that writes each received size into DrawTextSettingWindow's
 * window_text_size_text label, so the label shows the current drawing text size.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.widget.TextView;

import com.baijiayun.groupclassui.R;

import io.reactivex.functions.Consumer;

class TextSizeLabelConsumer implements Consumer<Integer> {

    final DrawTextSettingWindow window;

    TextSizeLabelConsumer(DrawTextSettingWindow window) {
        this.window = window;
    }

    /**
     * String.valueOf converts the number for display, so a value of 18 is shown as the text "18".
     */
    @Override
    public void accept(Integer value) throws Exception {
        ((TextView) window.plus.id(R.id.window_text_size_text).view()).setText(String.valueOf(value));
    }
}
