/*
 * Camera autofocus callback that, after a successful focus, cancels autofocus on the
 * TeaMediaCamera's camera rather than on the passed-in one.
 */
package com.baijiayun.teamedialive;

import android.hardware.Camera;

class AutoFocusHandler implements Camera.AutoFocusCallback {

    final TeaMediaCamera camera;

    AutoFocusHandler(TeaMediaCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success)
            this.camera.camera.cancelAutoFocus();
    }
}
