package com.baijiayun.groupclassui.window.bottommenu;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.baijiayun.groupclassui.dialog.CloudRecordRestartDialog;

/**
 * The menu at the classroom's left side, as in the one-on-one class: the bottom menu's buttons in
 * a column.
 */
public class LeftMenuWindow extends BottomMenuWindow {

    public LeftMenuWindow(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(Context context) {
        // The menu layout's root must be a LinearLayout, or this cast throws.
        LinearLayout menu = (LinearLayout) super.onCreateView(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        return menu;
    }

    @Override
    void showCloudRecordRestartDialog() {
        // The same dialog as the bottom menu, with the left menu's listener.
        new CloudRecordRestartDialog(context, new LeftMenuRecordListener(this)).show();
    }
}
