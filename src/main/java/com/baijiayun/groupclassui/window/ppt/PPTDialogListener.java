/*
 * Handles the two buttons of the dialog a PPTWindow shows about animated slides. Confirm turns
 * animated PPT off on the window's pptView, and cancel reloads it. Both dismiss the dialog, and
 * each pptView step is skipped while pptView is null.
 */
package com.baijiayun.groupclassui.window.ppt;

import com.baijiayun.groupclassui.dialog.BaseDialog;
import com.baijiayun.groupclassui.dialog.CommonDialog;

class PPTDialogListener implements CommonDialog.ICommonDialogListener {

    final PPTWindow window;

    PPTDialogListener(PPTWindow window) {
        this.window = window;
    }

    @Override
    public void onConfirm(BaseDialog baseDialog) {
        if (window.pptView != null) {
            window.pptView.setAnimPPTEnable(false);
        }
        baseDialog.dismiss();
    }

    @Override
    public void onCancel(BaseDialog baseDialog) {
        baseDialog.dismiss();
        if (window.pptView != null) {
            window.pptView.reloadAnimPPT();
        }
    }
}
