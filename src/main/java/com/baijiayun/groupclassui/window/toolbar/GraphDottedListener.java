/*
 * Chooses the dotted stroke in GraphMenuWindow. It shows the selected dotted image, sends
 * paintSizeDotted on CustomGraphWidthChange, and restores the default image of the width option
 * chosen before.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;

class GraphDottedListener implements View.OnClickListener {

    final GraphMenuWindow window;

    GraphDottedListener(GraphMenuWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.plus.id(R.id.window_graph_dotted_image).image(R.drawable.iv_group_dotted_select);
        window.iRouter.getSubjectByKey(EventKey.CustomGraphWidthChange).onNext(window.paintSizeDotted);
        // The old width view gets its default drawable from widthId. A first pick (-1) or a repeat
        // tap skips this, so the selected image stays.
        if (window.lastWidthId != -1 && window.lastWidthId != R.id.window_graph_dotted_image) {
            window.plus.id(window.lastWidthId).image(window.widthId.get(window.lastWidthId));
        }
        // This shares lastWidthId with the width listeners, not with the shape listeners'
        // lastImageId.
        window.lastWidthId = R.id.window_graph_dotted_image;
    }
}
