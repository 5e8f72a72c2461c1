/*
 * Builds a three-button exit prompt on BaseDialog's layout. The exit and report buttons pass the
 * choice to OnExitListener and leave the dialog open; only the cancel button dismisses it.
 */
package com.baijiayun.groupclassui.dialog;

import android.content.Context;

import com.baijiayun.groupclassui.R;

/**
 * Asks before leaving the classroom: exit, exit to the experience report, or stay.
 */
public class ExitDialog extends BaseDialog {

    public interface OnExitListener {
        void onExit();

        void onExitExp();
    }

    public ExitDialog(Context context, OnExitListener listener) {
        super(context, context.getString(R.string.exit_dialog_message));
        button(R.id.dialog_confirm, R.string.exit_dialog_exit, listener::onExit);
        button(R.id.dialog_other, R.string.exit_dialog_exp_report, listener::onExitExp);
        button(R.id.dialog_cancel, R.string.interactive_class_cancel, this::dismiss);
    }
}
