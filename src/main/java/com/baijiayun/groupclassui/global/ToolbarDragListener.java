/*
 * Drag callback for the toolbar: pressing down closes every function toolbar window, while layout
 * updates during the drag are ignored.
 */
package com.baijiayun.groupclassui.global;

import com.baijiayun.groupclassui.widget.DragLinearLayout;

class ToolbarDragListener implements DragLinearLayout.OnUpdateLayoutParamsListener {
    final GroupClassActivity activity;

    ToolbarDragListener(GroupClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdateLayoutParams(final int leftMargin, final int topMargin, int rightMargin, int bottomMargin) {
    }

    @Override
    public void onActionDown() {
        activity.removeAllFunctionToolbarWindow();
    }
}
