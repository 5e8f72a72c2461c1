/*
 * Handles a tap on the white swatch. It presses white, flags the color change, and sends the white
 * drawable and then the white color as a string on DrawColorChange. It then restores the earlier
 * swatch from imageIds and records white as lastColorId for the next tap.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;

class WhiteColorClickListener implements View.OnClickListener {
    final DrawColorSettingWindow window;

    WhiteColorClickListener(DrawColorSettingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.plus.id(R.id.window_color_panel_white_image).view().setBackgroundResource(R.drawable.ic_color_panel_white_press);
        window.iRouter.setObjectByKey(EventKey.IsChangedPaintColor, true);
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange).onNext(R.drawable.ic_color_panel_white);
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange).onNext(String.valueOf(ContextCompat.getColor(window.context,R.color.interactive_class_toolbar_white)));
        // Skipped when lastColorId is -1 or is white itself, so the pressed white image just set
        // stays in place.
        if (window.lastColorId != -1 && window.lastColorId != R.id.window_color_panel_white_image) {
            window.plus.id(window.lastColorId).view().setBackgroundResource(window.imageIds.get(window.lastColorId));
        }
        window.lastColorId = R.id.window_color_panel_white_image;
    }
}
