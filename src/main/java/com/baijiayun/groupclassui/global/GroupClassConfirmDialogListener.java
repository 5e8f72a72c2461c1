/*
 * Confirm callback that asks the activity to request permissions again when the user accepts;
 * cancel does nothing, and the dialog is not dismissed here.
 */
package com.baijiayun.groupclassui.global;

import com.baijiayun.groupclassui.dialog.BaseDialog;
import com.baijiayun.groupclassui.dialog.CommonDialog;

class GroupClassConfirmDialogListener implements CommonDialog.ICommonDialogListener {
    final GroupClassActivity activity;

    GroupClassConfirmDialogListener(GroupClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(BaseDialog dialog) {
        activity.requestPermission();
    }

    @Override
    public void onCancel(BaseDialog dialog) {
    }
}
