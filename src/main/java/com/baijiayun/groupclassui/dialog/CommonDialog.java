package com.baijiayun.groupclassui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;

/**
 * A message to confirm or cancel; the listener decides what each does. Cancel also closes it.
 */
public class CommonDialog extends BaseDialog {

    public interface ICommonDialogListener {
        void onConfirm(BaseDialog dialog);

        void onCancel(BaseDialog dialog);
    }

    /** iconRes, when above 0, is drawn above the message. */
    public CommonDialog(Context context, String message, int iconRes, ICommonDialogListener listener) {
        super(context, message);
        // A value of 0 or less, as with the -1 callers pass, means no icon.
        if (iconRes > 0) {
            ((TextView) findViewById(R.id.dialog_message)).setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
        // Confirm does not close the dialog; the listener has to dismiss it. Cancel closes it
        // after the listener runs.
        button(R.id.dialog_confirm, R.string.interactive_class_confirm, () -> listener.onConfirm(this));
        button(R.id.dialog_cancel, R.string.interactive_class_cancel, () -> {
            listener.onCancel(this);
            dismiss();
        });
    }

    /** Labels the cancel button. */
    public CommonDialog setNegativeRes(String label) {
        ((TextView) findViewById(R.id.dialog_cancel)).setText(label);
        return this;
    }
}
