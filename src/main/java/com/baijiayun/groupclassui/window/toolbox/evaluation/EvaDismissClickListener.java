/*
 * Dialog button handler that only dismisses the clicked dialog, leaving the fragment and its
 * presenter untouched.
 */
package com.baijiayun.groupclassui.window.toolbox.evaluation;

import android.content.DialogInterface;

//评测相关
 class EvaDismissClickListener implements DialogInterface.OnClickListener {
    final EvaDialogFragment fragment;

    EvaDismissClickListener(EvaDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
