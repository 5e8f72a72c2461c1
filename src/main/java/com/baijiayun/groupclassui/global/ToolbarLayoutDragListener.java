/*
 * Drag callback for the toolbar layout that closes all function toolbar windows on touch down and
 * leaves margin updates unhandled.
 */
package com.baijiayun.groupclassui.global;

import com.baijiayun.groupclassui.widget.DragLinearLayout;

class ToolbarLayoutDragListener implements DragLinearLayout.OnUpdateLayoutParamsListener {
    final GroupClassActivity activity;

    ToolbarLayoutDragListener(GroupClassActivity activity) {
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
