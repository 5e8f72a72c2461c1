package com.baijiayun.groupclassui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;

/**
 * A dialog with a message and up to three buttons; a button that is not given stays hidden.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, String message) {
        super(context);
        // The window feature must be requested before setContentView. Because the dialog is not
        // cancelable, only its buttons close it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bjy_group_dialog_common);
        setCancelable(false);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
    }

    /** Shows the button with this id and label; a click runs the action. */
    protected void button(int id, int label, Runnable action) {
        // Each id must be a button in the common dialog layout.
        TextView button = findViewById(id);
        button.setText(label);
        button.setVisibility(View.VISIBLE);
        // The action decides whether the dialog closes; this method never dismisses it.
        button.setOnClickListener(v -> action.run());
    }
}
