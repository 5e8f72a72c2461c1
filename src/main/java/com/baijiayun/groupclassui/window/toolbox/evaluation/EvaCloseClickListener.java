/*
 * Dialog button handler that dismisses the dialog and, when the fragment's presenter is set, also
 * tells the presenter to dismiss.
 */
package com.baijiayun.groupclassui.window.toolbox.evaluation;

import android.content.DialogInterface;

 class EvaCloseClickListener implements DialogInterface.OnClickListener {
    final EvaDialogFragment fragment;

    EvaCloseClickListener(EvaDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The presenter may be null, in which case only the dialog itself is dismissed.
        if (fragment.presenter != null) {
            fragment.presenter.dismissDlg();
        }
    }
}
