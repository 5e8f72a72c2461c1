/*
 * Handles a tap on the black swatch in the draw color panel. It marks the swatch as pressed, sets
 * the paint-color-changed flag, and sends two values on DrawColorChange: first the swatch
 * drawable, then the resolved color as a string. It then puts the earlier swatch back to its image
 * from the window's map.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;

class BlackColorClickListener implements View.OnClickListener {
    final DrawColorSettingWindow window;

    BlackColorClickListener(DrawColorSettingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.plus.id(R.id.window_color_panel_black_image).view().setBackgroundResource(R.drawable.ic_color_panel_black_press);
        window.iRouter.setObjectByKey(EventKey.IsChangedPaintColor, true);
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange).onNext(R.drawable.ic_color_panel_black);
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange).onNext(String.valueOf(ContextCompat.getColor(window.context, R.color.interactive_class_toolbar_black)));
        // The restore is skipped when lastColorId is -1 or already black, so the pressed image set
        // above is not replaced by its normal one.
        if (window.lastColorId != -1 && window.lastColorId != R.id.window_color_panel_black_image) {
            window.plus.id(window.lastColorId).view().setBackgroundResource(window.imageIds.get(window.lastColorId));
        }
        // Recording black here lets the next color tap find and reset this swatch.
        window.lastColorId = R.id.window_color_panel_black_image;
    }
}
