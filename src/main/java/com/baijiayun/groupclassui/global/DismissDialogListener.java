/*
 * Common-dialog callback whose confirm action dismisses the dialog it is handed; cancel does
 * nothing here.
 */
package com.baijiayun.groupclassui.global;

import com.baijiayun.groupclassui.dialog.BaseDialog;
import com.baijiayun.groupclassui.dialog.CommonDialog;

class DismissDialogListener implements CommonDialog.ICommonDialogListener {
    final GroupClassActivity activity;

    /**
     * Keeps the owning activity; neither callback below reads it.
     */
    DismissDialogListener(GroupClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(BaseDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onCancel(BaseDialog dialog) {

    }
}
