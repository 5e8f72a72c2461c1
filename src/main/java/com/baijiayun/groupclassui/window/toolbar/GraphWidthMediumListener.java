/*
 * Selects the medium stroke width. It sets the pressed width-3 drawable, publishes the window's
 * paintSizeMedium on CustomGraphWidthChange, and restores the default image of the width picked
 * earlier.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;

class GraphWidthMediumListener implements View.OnClickListener {

    final GraphMenuWindow window;

    GraphWidthMediumListener(GraphMenuWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.plus.id(R.id.window_graph_width_medium_image).image(R.drawable.draw_width_3_press);
        window.iRouter.getSubjectByKey(EventKey.CustomGraphWidthChange).onNext(window.paintSizeMedium);
        // The old option's default image is read from widthId. A first selection (-1) skips this,
        // and so does tapping medium again, which keeps its pressed look.
        if (window.lastWidthId != -1 && window.lastWidthId != R.id.window_graph_width_medium_image) {
            window.plus.id(window.lastWidthId).image(window.widthId.get(window.lastWidthId));
        }
        // Width choices use lastWidthId, so they leave the shape highlight untouched.
        window.lastWidthId = R.id.window_graph_width_medium_image;
    }
}
