/*
 * Handles a click on the first orange variant swatch by pressing it, flagging the paint color as
 * changed and publishing its drawable and color to the router.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;

class OrangeOneColorClickListener implements View.OnClickListener {
    final DrawColorSettingWindow window;

    OrangeOneColorClickListener(DrawColorSettingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.plus.id(R.id.window_color_panel_orange_1_image)
                .view()
                .setBackgroundResource(R.drawable.ic_color_panel_orange_1_press);
        window.iRouter.setObjectByKey(EventKey.IsChangedPaintColor, true);
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange)
                .onNext(R.drawable.ic_color_panel_orange_1);
        window.iRouter.getSubjectByKey(EventKey.DrawColorChange)
                .onNext(String.valueOf(ContextCompat.getColor(window.context,
                        R.color.interactive_class_toolbar_orange_1)));
        // The previous swatch is reset only when one exists and differs from this one, because
        // resetting the same id would overwrite the press applied at the start. Its drawable comes
        // from imageIds, which needs an entry for that id.
        if (window.lastColorId != -1
                && window.lastColorId != R.id.window_color_panel_orange_1_image) {
            window.plus.id(window.lastColorId)
                    .view()
                    .setBackgroundResource(window.imageIds.get(window.lastColorId));
        }
        window.lastColorId = R.id.window_color_panel_orange_1_image;
    }
}
