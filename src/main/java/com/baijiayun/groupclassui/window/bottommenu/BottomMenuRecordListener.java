/*
 * Forwards the two choices of the cloud-record restart dialog to the bottom menu window's
 * presenter: keep the current cloud recording going or start a new one.
 */
package com.baijiayun.groupclassui.window.bottommenu;

import com.baijiayun.groupclassui.dialog.CloudRecordRestartDialog;

class BottomMenuRecordListener implements CloudRecordRestartDialog.OnCloudRecordDialogListener{
    final BottomMenuWindow bottomMenuWindow;

    BottomMenuRecordListener(BottomMenuWindow bottomMenuWindow) {
        this.bottomMenuWindow = bottomMenuWindow;
    }

    @Override
    public void continueCurrentRecord() {
        bottomMenuWindow.presenter.continueCloudRecord();
    }

    @Override
    public void startNewRecord() {
        bottomMenuWindow.presenter.startNewCloudRecord();
    }
}
