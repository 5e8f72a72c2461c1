/*
 * Handles a click on the second orange variant swatch the same way the other orange listeners do,
 * with its own image, drawable and color.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;

class OrangeTwoColorClickListener implements View.OnClickListener {
    final DrawColorSettingWindow window;

    OrangeTwoColorClickListener(DrawColorSettingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.plus.id(R.id.window_color_panel_orange_2_image)
                .view()
                .setBackgroundResource(R.drawable.ic_color_panel_orange_2_press);
        window.iRouter.setObjectByKey(EventKey.IsChangedPaintColor, true);
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange)
                .onNext(R.drawable.ic_color_panel_orange_2);
        // ContextCompat.getColor returns a packed ARGB int, so an opaque color turns into a
        // negative decimal string here.
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange)
                .onNext(String.valueOf(ContextCompat.getColor(window.context,
                        R.color.interactive_class_toolbar_orange_2)));
        if (window.lastColorId != -1
                && window.lastColorId != R.id.window_color_panel_orange_2_image) {
            window.plus.id(window.lastColorId)
                    .view()
                    .setBackgroundResource(window.imageIds.get(window.lastColorId));
        }
        // Recorded after the reset, so the next swatch click knows to restore this one to
        // ic_color_panel_orange_2.
        window.lastColorId = R.id.window_color_panel_orange_2_image;
    }
}
