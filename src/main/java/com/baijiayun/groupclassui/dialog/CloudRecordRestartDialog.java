package com.baijiayun.groupclassui.dialog;

import android.content.Context;

import com.baijiayun.groupclassui.R;

/**
 * Asked when a class that was recorded is recorded again: continue that recording, or start a new
 * one.
 */
public class CloudRecordRestartDialog extends BaseDialog {

    public interface OnCloudRecordDialogListener {
        void continueCurrentRecord();

        void startNewRecord();
    }

    public CloudRecordRestartDialog(Context context, OnCloudRecordDialogListener listener) {
        super(context, context.getString(R.string.cloud_record_restart_message));
        // Each choice reports to the listener and then closes the dialog. Cancel only closes it,
        // with no listener call.
        button(R.id.dialog_confirm, R.string.cloud_record_continue, () -> {
            listener.continueCurrentRecord();
            dismiss();
        });
        button(R.id.dialog_other, R.string.cloud_record_new, () -> {
            listener.startNewRecord();
            dismiss();
        });
        button(R.id.dialog_cancel, R.string.interactive_class_cancel, this::dismiss);
    }
}
