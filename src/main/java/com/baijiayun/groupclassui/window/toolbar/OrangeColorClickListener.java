/*
 * Handles a click on the orange swatch: it marks the swatch pressed, records that the paint color
 * changed, publishes the new color, and returns the previously pressed swatch to its unpressed
 * drawable.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;

class OrangeColorClickListener implements View.OnClickListener {
    final DrawColorSettingWindow window;

    OrangeColorClickListener(DrawColorSettingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.plus.id(R.id.window_color_panel_orange_image)
                .view()
                .setBackgroundResource(R.drawable.ic_color_panel_orange_press);
        window.iRouter.setObjectByKey(EventKey.IsChangedPaintColor, true);
        // DrawColorChange gets two emissions in a row: first this swatch's unpressed drawable id
        // as an Integer, then the color as a decimal string of its packed ARGB int, so subscribers
        // must tell them apart by type.
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange)
                .onNext(R.drawable.ic_color_panel_orange_unpress);
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange)
                .onNext(String.valueOf(ContextCompat.getColor(window.context,
                        R.color.interactive_class_toolbar_orange)));
        if (window.lastColorId != -1
                && window.lastColorId != R.id.window_color_panel_orange_image) {
            window.plus.id(window.lastColorId)
                    .view()
                    .setBackgroundResource(window.imageIds.get(window.lastColorId));
        }
        window.lastColorId = R.id.window_color_panel_orange_image;
    }
}
