/*
 * Re-login dialog callback where back cancels the dialog and closes the activity, and reEnter
 * restarts room entry and then dismisses the dialog.
 */
package com.baijiayun.groupclassui.global;

import com.baijiayun.groupclassui.dialog.ReLoginDialog;

class ReLoginListener implements ReLoginDialog.OnReEnterRoomListener {
    final GroupClassActivity activity;

    ReLoginListener(GroupClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void back() {
        activity.reLoginDialog.cancel();
        activity.finish();
    }

    @Override
    public void reEnter(boolean isResetMessage) {
        // The first argument is fixed to true, and isResetMessage is passed on unchanged.
        activity.reEnterRoom(true, isResetMessage);
        activity.reLoginDialog.dismiss();
    }
}
