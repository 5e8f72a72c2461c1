/*
 * Handles a tap on the brown swatch. It works through the DrawColorSettingWindow it is given,
 * reading and writing that window's plus, iRouter, context, imageIds and lastColorId. Each tap
 * marks the color as changed and sends the brown drawable and then the brown color string on
 * DrawColorChange.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;

class BrownColorClickListener implements View.OnClickListener {
    final DrawColorSettingWindow window;

    BrownColorClickListener(DrawColorSettingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.plus.id(R.id.window_color_panel_brown_image).view().setBackgroundResource(R.drawable.ic_color_panel_brown_press);
        window.iRouter.setObjectByKey(EventKey.IsChangedPaintColor, true);
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange).onNext(R.drawable.ic_color_panel_brown);
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange).onNext(String.valueOf(ContextCompat.getColor(window.context, R.color.interactive_class_toolbar_brown)));
        // Only a different earlier swatch is reset, using its drawable from imageIds. Tapping
        // brown twice leaves it pressed.
        if (window.lastColorId != -1 && window.lastColorId != R.id.window_color_panel_brown_image) {
            window.plus.id(window.lastColorId).view().setBackgroundResource(window.imageIds.get(window.lastColorId));
        }
        // This update must come after the reset above, or the reset would look up brown instead of
        // the earlier swatch.
        window.lastColorId = R.id.window_color_panel_brown_image;
    }
}
