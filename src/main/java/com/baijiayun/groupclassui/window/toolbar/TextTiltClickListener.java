/*
 * Toggles italic on each tap by flipping isTextTilt on the shared DrawTextSettingWindow, mirroring
 * it into the static ShapeUtils.isFontItalic and showing the pressed or plain tilt image to match.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import com.baijiayun.groupclassui.R;
import com.baijiayun.livecore.ppt.util.ShapeUtils;

class TextTiltClickListener implements View.OnClickListener {

    final DrawTextSettingWindow window;

    TextTiltClickListener(DrawTextSettingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.isTextTilt = !window.isTextTilt;
        ShapeUtils.isFontItalic = window.isTextTilt;

        // Reads the new value, so a first tap from false shows the pressed image.
        if (window.isTextTilt) {
            window.plus.id(R.id.window_text_tilt_image).image(R.drawable.draw_text_tilt_press);
        } else {
            window.plus.id(R.id.window_text_tilt_image).image(R.drawable.draw_text_tilt);
        }
    }
}
