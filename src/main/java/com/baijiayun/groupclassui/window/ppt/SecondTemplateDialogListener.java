/*
 * Dialog listener for the second-template PPT window, mirroring PPTDialogListener. Cancel reloads
 * the animated PPT and confirm disables it, each only when pptView is non-null. In both cases the
 * dialog is dismissed afterwards.
 */
package com.baijiayun.groupclassui.window.ppt;

import com.baijiayun.groupclassui.dialog.BaseDialog;
import com.baijiayun.groupclassui.dialog.CommonDialog;

class SecondTemplateDialogListener implements CommonDialog.ICommonDialogListener {

    final PPTWindowForSecondTemplate template;

    SecondTemplateDialogListener(PPTWindowForSecondTemplate template) {
        this.template = template;
    }

    @Override
    public void onCancel(BaseDialog baseDialog) {
        if (template.pptView != null) {
            template.pptView.reloadAnimPPT();
        }
        baseDialog.dismiss();
    }

    @Override
    public void onConfirm(BaseDialog baseDialog) {
        if (template.pptView != null) {
            template.pptView.setAnimPPTEnable(false);
        }
        baseDialog.dismiss();
    }
}
