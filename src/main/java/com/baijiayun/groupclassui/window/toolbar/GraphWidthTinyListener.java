/*
 * Selects the tiny stroke width. The tap sets the pressed width-1 drawable, sends paintSizeTiny on
 * CustomGraphWidthChange, and restores the image of the width option recorded in lastWidthId.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;

class GraphWidthTinyListener implements View.OnClickListener {

    final GraphMenuWindow window;

    GraphWidthTinyListener(GraphMenuWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.plus.id(R.id.window_graph_width_tiny_image).image(R.drawable.draw_width_1_press);
        window.iRouter.getSubjectByKey(EventKey.CustomGraphWidthChange).onNext(window.paintSizeTiny);
        // Restoring on a repeat tap would replace the pressed image just set, and -1 means no
        // earlier width to undo.
        if (window.lastWidthId != -1 && window.lastWidthId != R.id.window_graph_width_tiny_image) {
            window.plus.id(window.lastWidthId).image(window.widthId.get(window.lastWidthId));
        }
        // After this, the tiny option is the one the next width tap clears.
        window.lastWidthId = R.id.window_graph_width_tiny_image;
    }
}
