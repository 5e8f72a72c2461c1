/*
 * Passes the cloud-record restart dialog's answer to the left menu window's presenter, either
 * continuing the current cloud recording or starting a new one.
 */
package com.baijiayun.groupclassui.window.bottommenu;

import com.baijiayun.groupclassui.dialog.CloudRecordRestartDialog;

class LeftMenuRecordListener implements CloudRecordRestartDialog.OnCloudRecordDialogListener {
    final LeftMenuWindow leftMenuWindow;

    LeftMenuRecordListener(LeftMenuWindow leftMenuWindow) {
        this.leftMenuWindow = leftMenuWindow;
    }

    @Override
    public void continueCurrentRecord() {
        leftMenuWindow.presenter.continueCloudRecord();
    }

    @Override
    public void startNewRecord() {
        leftMenuWindow.presenter.startNewCloudRecord();
    }
}
