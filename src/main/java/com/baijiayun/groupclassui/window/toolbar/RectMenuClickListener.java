/*
 * Selects the hollow rectangle in the graph menu. It shows the pressed rectangle icon, sends
 * LPConstants.ShapeType.Rect on GraphDrawEnable, and restores the icon of the entry that was
 * highlighted before, which is read from lastImageId, a field shared by all of GraphMenuWindow's
 * shape listeners.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livecore.context.LPConstants;

class RectMenuClickListener implements View.OnClickListener {
    final GraphMenuWindow graphMenuWindow;

    RectMenuClickListener(GraphMenuWindow graphMenuWindow) {
        this.graphMenuWindow = graphMenuWindow;
    }

    @Override
    public void onClick(View view) {
        graphMenuWindow.plus.id(R.id.window_graph_menu_rect_image).image(R.drawable.ic_graph_rect_press);
        graphMenuWindow.iRouter.getSubjectByKey(EventKey.GraphDrawEnable).onNext(LPConstants.ShapeType.Rect);
        // For example, when switching from the triangle, lastImageId holds the triangle image id
        // and the triangle's normal icon is looked up in imageIds. For -1 or the rectangle's own
        // id, nothing is reset.
        if (graphMenuWindow.lastImageId != -1 && graphMenuWindow.lastImageId != R.id.window_graph_menu_rect_image) {
            graphMenuWindow.plus.id(graphMenuWindow.lastImageId).image(graphMenuWindow.imageIds.get(graphMenuWindow.lastImageId));
        }
        // This marks the rectangle as the highlighted entry for the next click.
        graphMenuWindow.lastImageId = R.id.window_graph_menu_rect_image;
    }
}
