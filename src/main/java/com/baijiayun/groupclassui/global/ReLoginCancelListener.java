/*
 * Re-login dialog callback that only offers a way out: back cancels the dialog and finishes the
 * activity, while reEnter is empty, so choosing it does nothing.
 */
package com.baijiayun.groupclassui.global;

import com.baijiayun.groupclassui.dialog.ReLoginDialog;

class ReLoginCancelListener implements ReLoginDialog.OnReEnterRoomListener {
    final GroupClassActivity activity;

    ReLoginCancelListener(GroupClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void back() {
        activity.reLoginDialog.cancel();
        activity.finish();
    }

    @Override
    public void reEnter(boolean isResetMessage) {

    }
}
