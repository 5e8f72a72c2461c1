/*
 * Runnable that writes the captured string into the activity's log text view; since it touches a
 * view, it must run on the UI thread.
 */
package com.baijiayun.groupclassui.global;

class UpdateLogTextRunnable implements Runnable {
    final GroupClassActivity activity;
    final String text;

    UpdateLogTextRunnable(GroupClassActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        activity.mActivityGroupClassTvLog.setText(text);
    }
}
