/*
 * Click handler for the double-arrow entry of the graph menu. It shows the pressed icon, publishes
 * LPConstants.ShapeType.DoubleArrow on GraphDrawEnable, and restores the icon of the previously
 * chosen entry. The lastImageId field on GraphMenuWindow is shared by all the shape listeners and
 * holds the view id of the highlighted image, with -1 treated as none.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livecore.context.LPConstants;

class DoubleArrowMenuClickListener implements View.OnClickListener {
    final GraphMenuWindow graphMenuWindow;

    DoubleArrowMenuClickListener(GraphMenuWindow graphMenuWindow) {
        this.graphMenuWindow = graphMenuWindow;
    }

    @Override
    public void onClick(View view) {
        graphMenuWindow.plus.id(R.id.window_graph_menu_double_arrow_image).image(R.drawable.ic_graph_doublearrow_press);
        graphMenuWindow.iRouter.getSubjectByKey(EventKey.GraphDrawEnable)
                .onNext(LPConstants.ShapeType.DoubleArrow);
        // This is skipped when nothing was highlighted (-1), and also when this same entry is
        // tapped again, because otherwise its pressed icon would be swapped back. For example,
        // after the oval was picked, lastImageId is the oval image id, so imageIds.get of that id
        // restores the oval's normal icon.
        if (graphMenuWindow.lastImageId != -1 && graphMenuWindow.lastImageId != R.id.window_graph_menu_double_arrow_image) {
            graphMenuWindow.plus.id(graphMenuWindow.lastImageId).image(graphMenuWindow.imageIds.get(graphMenuWindow.lastImageId));
        }
        // This is recorded last so that the next shape listener knows which image to restore.
        graphMenuWindow.lastImageId = R.id.window_graph_menu_double_arrow_image;
    }
}
