package com.baijiayun.groupclassui.dialog;

import android.content.Context;

import com.baijiayun.groupclassui.R;

/**
 * Shows why entering the room failed, to go back or enter again.
 */
public class ReLoginDialog extends BaseDialog {

    public interface OnReEnterRoomListener {
        void back();

        /** isResetMessage: the new entry reports its steps and success as reminder messages. */
        void reEnter(boolean isResetMessage);
    }

    public ReLoginDialog(Context context, String message, OnReEnterRoomListener listener) {
        super(context, message);
        // This dialog always asks for reminder messages. Neither button dismisses it, so the
        // listener has to.
        button(R.id.dialog_confirm, R.string.re_login_enter, () -> listener.reEnter(true));
        button(R.id.dialog_cancel, R.string.re_login_back, listener::back);
    }
}
