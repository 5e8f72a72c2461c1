/*
 * Toggles bold on each tap: flips isTextStrength on the shared DrawTextSettingWindow, copies it
 * into the static ShapeUtils.isFontWeight and swaps the button image between pressed and plain.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import com.baijiayun.groupclassui.R;
import com.baijiayun.livecore.ppt.util.ShapeUtils;

class TextStrengthClickListener implements View.OnClickListener {

    final DrawTextSettingWindow window;

    TextStrengthClickListener(DrawTextSettingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.isTextStrength = !window.isTextStrength;
        // The field is static, so the setting holds for the whole process, not only for this
        // window.
        ShapeUtils.isFontWeight = window.isTextStrength;
        if (window.isTextStrength) {
            window.plus.id(R.id.window_text_strength_image).image(R.drawable.draw_text_strength_press);
        } else {
            window.plus.id(R.id.window_text_strength_image).image(R.drawable.draw_text_strength);
        }
    }
}
