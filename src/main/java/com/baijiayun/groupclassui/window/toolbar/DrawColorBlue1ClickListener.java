/*
 * Reacts to a tap on the blue_1 swatch: it shows the swatch pressed, flags a paint color change on
 * the router, publishes the color, then restores the swatch chosen before, using the selection
 * state kept on the shared DrawColorSettingWindow.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;

class DrawColorBlue1ClickListener implements View.OnClickListener {

    final DrawColorSettingWindow window;

    DrawColorBlue1ClickListener(DrawColorSettingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.plus.id(R.id.window_color_panel_blue_1_image).view().setBackgroundResource(R.drawable.ic_color_panel_blue_1_press);
        window.iRouter.setObjectByKey(EventKey.IsChangedPaintColor,true);
        // The same subject gets two values in turn: first this Integer drawable id, then the color
        // as a String.
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange).onNext(R.drawable.ic_color_panel_blue_1_unpress);

        window.iRouter.getSubjectByKey(EventKey.DrawColorChange).onNext(String.valueOf(ContextCompat.getColor(window.context,R.color.interactive_class_toolbar_blue_1)));
        if (window.lastColorId != -1 && window.lastColorId != R.id.window_color_panel_blue_1_image)
            window.plus.id(window.lastColorId).view().setBackgroundResource(window.imageIds.get(window.lastColorId));

        window.lastColorId = R.id.window_color_panel_blue_1_image;
    }
}
