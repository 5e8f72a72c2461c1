/*
 * Handles a tap on the purple swatch. It works on the shared DrawColorSettingWindow: it presses
 * purple, flags the paint color as changed, and sends a drawable followed by the purple color
 * string on DrawColorChange. It then restores the earlier swatch and records purple.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;

class PurpleColorClickListener implements View.OnClickListener {
    final DrawColorSettingWindow window;

    PurpleColorClickListener(DrawColorSettingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.plus.id(R.id.window_color_panel_purple_image).view().setBackgroundResource(R.drawable.ic_color_panel_purple_press);
        window.iRouter.setObjectByKey(EventKey.IsChangedPaintColor, true);
        // Subscribers get two values in a row on one subject: the drawable id first, then the
        // color string.
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange).onNext(R.drawable.ic_color_panel_purple_unpress);
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange).onNext(String.valueOf(ContextCompat.getColor(window.context,R.color.interactive_class_toolbar_purple)));
        // A lastColorId of -1 skips the restore, and so does an earlier tap on purple itself.
        if (window.lastColorId != -1 && window.lastColorId != R.id.window_color_panel_purple_image) {
            window.plus.id(window.lastColorId).view().setBackgroundResource(window.imageIds.get(window.lastColorId));
        }
        window.lastColorId = R.id.window_color_panel_purple_image;
    }
}
