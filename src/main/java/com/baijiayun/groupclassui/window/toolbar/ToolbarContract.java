/*
 * Pairs the toolbar view with the presenter actions for the line, shape-menu and select drawing
 * modes; the view adds nothing beyond BaseView.
 */
package com.baijiayun.groupclassui.window.toolbar;

import com.baijiayun.groupclassui.base.BasePresenter;
import com.baijiayun.groupclassui.base.BaseView;

public class ToolbarContract {

    interface ToolbarView extends BaseView<BasePresenter> {
    }

    interface ToolbarActions extends BasePresenter {

        void lineDrawMode(DrawLineMode mode);

        void graphDrawMode();

        void selectMode(boolean on);
    }
}
