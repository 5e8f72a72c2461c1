/*
 * Runs the dialog's jump action on a click, the same action the countdown consumer takes when it
 * ends.
 */
package com.baijiayun.live.ui.viewsupport.dialog;

import android.view.View;

class JumpOnClickListener implements View.OnClickListener {
    final SimpleTextDialog dialog;

    JumpOnClickListener(SimpleTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.jump();
    }
}
