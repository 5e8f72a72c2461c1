/*
 * Handles a tap on the first red swatch. It shows the swatch pressed, sets IsChangedPaintColor,
 * and sends a drawable id and then the color string on DrawColorChange. It then resets whichever
 * swatch was pressed before, using the window's imageIds map.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;

class Red1ColorClickListener implements View.OnClickListener {
    final DrawColorSettingWindow window;

    Red1ColorClickListener(DrawColorSettingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.plus.id(R.id.window_color_panel_red_1_image).view().setBackgroundResource(R.drawable.ic_color_panel_red_1_press);
        window.iRouter.setObjectByKey(EventKey.IsChangedPaintColor, true);
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange).onNext(R.drawable.ic_color_panel_red_1_unpress);
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange).onNext(String.valueOf(ContextCompat.getColor(window.context,R.color.interactive_class_toolbar_red_1)));
        // The reset needs lastColorId to be a key in imageIds. The -1 check and the self-check
        // keep red 1 pressed on a repeat tap.
        if (window.lastColorId != -1 && window.lastColorId != R.id.window_color_panel_red_1_image) {
            window.plus.id(window.lastColorId).view().setBackgroundResource(window.imageIds.get(window.lastColorId));
        }
        // Stored last, so the reset above still sees the earlier id.
        window.lastColorId = R.id.window_color_panel_red_1_image;
    }
}
