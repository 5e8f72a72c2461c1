/*
 * Picks the arrow shape in GraphMenuWindow. It swaps in the pressed arrow drawable, publishes
 * ShapeType.Arrow on the router's GraphDrawEnable subject, and restores the default image of the
 * shape selected before.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livecore.context.LPConstants;

class GraphArrowShapeListener implements View.OnClickListener {

    final GraphMenuWindow window;

    GraphArrowShapeListener(GraphMenuWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.plus.id(R.id.window_graph_menu_arrow_image).image(R.drawable.ic_graph_arrow_press);
        window.iRouter.getSubjectByKey(EventKey.GraphDrawEnable).onNext(LPConstants.ShapeType.Arrow);
        // The default drawable for the old view is looked up in imageIds by its id. Skipped on a
        // first pick (-1) or a repeat tap, so the pressed arrow stays.
        if (window.lastImageId != -1 && window.lastImageId != R.id.window_graph_menu_arrow_image) {
            window.plus.id(window.lastImageId).image(window.imageIds.get(window.lastImageId));
        }
        // Shape selection is tracked in lastImageId, apart from lastWidthId, so choosing a shape
        // leaves the width highlight alone.
        window.lastImageId = R.id.window_graph_menu_arrow_image;
    }
}
