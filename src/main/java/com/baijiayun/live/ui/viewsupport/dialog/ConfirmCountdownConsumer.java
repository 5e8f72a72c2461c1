/*
 * Drives a five-step countdown on a SimpleTextDialog's confirm button, which ends by calling the
 * dialog's jump action.
 */
package com.baijiayun.live.ui.viewsupport.dialog;

import com.baijiayun.live.ui.R;

import io.reactivex.functions.Consumer;

class ConfirmCountdownConsumer implements Consumer<Long> {
    final SimpleTextDialog dialog;

    ConfirmCountdownConsumer(SimpleTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void accept(Long tick) throws Exception {
        // At tick 2 the button shows the confirm label with "(3)"; from tick 5 on, jump runs
        // instead.
        if (tick >= 5) {
            dialog.jump();
        } else {
            dialog.mBtnDialogOk.setText(dialog.getContext().getResources().getString(R.string.live_quiz_dialog_confirm) + "(" + (5 - tick) + ")");
        }
    }
}
