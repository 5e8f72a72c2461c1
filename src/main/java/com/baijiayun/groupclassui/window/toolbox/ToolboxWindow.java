package com.baijiayun.groupclassui.window.toolbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.BaseWindow;

/**
 * The teaching aids popup that the toolbar's and the menu's toolbox buttons open (OpenToolbox):
 * the web page browser and the small blackboard. Picking one closes the popup.
 */
public class ToolboxWindow extends BaseWindow {

    /**
     * Both buttons only send an event; the ToolboxOpener opens the window and the popup closes
     * itself.
     */
    public ToolboxWindow(Context context) {
        super(context);
        $.id(R.id.toolbox_browser).clicked(v -> {
            iRouter.getSubjectByKey(EventKey.OpenBrowserWindow).onNext(true);
            onDestroy();
        });
        $.id(R.id.toolbox_small_blackboard).clicked(v -> {
            iRouter.getSubjectByKey(EventKey.OpenSmallBlackboard).onNext(true);
            onDestroy();
        });
    }

    @Override
    protected View onCreateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.bjy_group_window_toolbox, null);
    }
}
