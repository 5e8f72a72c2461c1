/*
 * Runs the controller's show/hide timing through message 101 on the looper it is given.
 */
package com.baijiayun.videoplayer.ui.component;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ControllerHandler extends Handler {
    final ControllerComponent controller;

    ControllerHandler(ControllerComponent controllerComponent, Looper mainLooper) {
        super(mainLooper);
        this.controller = controllerComponent;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 101) {
            // An arg1 of -1 toggles the controller and queues a plain 101, whose arg1 is 0, so
            // five seconds later the else branch hides it. Any other arg1 hides it at once.
            if (msg.arg1 == -1) {
                controller.setControllerState(!controller.isControllerShow());
                controller.mHandler.sendEmptyMessageDelayed(101, 5000);
            } else
                controller.setControllerState(false);
        }
    }
}
