/*
 * Chooses the small stroke width. It shows the pressed width-2 image, emits paintSizeSmall through
 * CustomGraphWidthChange, and puts the default image back on the width option that was selected
 * before.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;

class GraphWidthSmallListener implements View.OnClickListener {

    final GraphMenuWindow window;

    GraphWidthSmallListener(GraphMenuWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.plus.id(R.id.window_graph_width_small_image).image(R.drawable.draw_width_2_press);
        window.iRouter.getSubjectByKey(EventKey.CustomGraphWidthChange).onNext(window.paintSizeSmall);
        // Example: coming from medium, lastWidthId is the medium image's id, so it gets its
        // widthId drawable back. With -1 or small itself, nothing is restored.
        if (window.lastWidthId != -1 && window.lastWidthId != R.id.window_graph_width_small_image) {
            window.plus.id(window.lastWidthId).image(window.widthId.get(window.lastWidthId));
        }
        // The next width listener reads this to find the image it must reset.
        window.lastWidthId = R.id.window_graph_width_small_image;
    }
}
