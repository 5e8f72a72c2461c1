/*
 * Handles a tap on the second red swatch, in the same steps as the other color listeners. The
 * window it works through holds the swatch state that all of them share. The pressed image, the
 * changed-color flag and the two DrawColorChange values come before the earlier swatch is reset.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;

class Red2ColorClickListener implements View.OnClickListener {
    final DrawColorSettingWindow window;

    Red2ColorClickListener(DrawColorSettingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.plus.id(R.id.window_color_panel_red_2_image).view().setBackgroundResource(R.drawable.ic_color_panel_red_2_press);
        window.iRouter.setObjectByKey(EventKey.IsChangedPaintColor, true);
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange).onNext(R.drawable.ic_color_panel_red_2_unpress);
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange).onNext(String.valueOf(ContextCompat.getColor(window.context,R.color.interactive_class_toolbar_red_2)));
        // The earlier swatch is reset only if it is a different one. Otherwise red 2 would lose
        // its pressed image right after getting it.
        if (window.lastColorId != -1 && window.lastColorId != R.id.window_color_panel_red_2_image) {
            window.plus.id(window.lastColorId).view().setBackgroundResource(window.imageIds.get(window.lastColorId));
        }
        // Stored after the reset so the reset still sees the earlier swatch's id.
        window.lastColorId = R.id.window_color_panel_red_2_image;
    }
}
