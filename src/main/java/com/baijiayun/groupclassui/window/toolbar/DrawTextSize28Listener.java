/*
 * Makes 28 the drawing text size. The tap colours the size-28 label blue, emits 28 on
 * DrawTextSizeChange, and restores the earlier label, using lastImageId, which the size listeners
 * share.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;

class DrawTextSize28Listener implements View.OnClickListener {

    final DrawTextSizeSettingWindow window;

    DrawTextSize28Listener(DrawTextSizeSettingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        ((TextView) window.plus.id(R.id.window_text_size_28_text).view()).setTextColor(ContextCompat.getColor(window.context, R.color.interactive_class_toolbar_blue_1));
        window.iRouter.getSubjectByKey(EventKey.DrawTextSizeChange).onNext(28);
        // The id guard matters on a repeat tap, because resetting here would whiten the label that
        // was coloured blue just above. The -1 check covers a first selection.
        if (window.lastImageId != -1 && window.lastImageId != R.id.window_text_size_28_text) {
            ((TextView) window.plus.id(window.lastImageId).view()).setTextColor(ContextCompat.getColor(window.context, R.color.interactive_class_shadow_white));
        }
        // This label is now the one the next size listener clears.
        window.lastImageId = R.id.window_text_size_28_text;
    }
}
