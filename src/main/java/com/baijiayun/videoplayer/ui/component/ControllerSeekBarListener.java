/*
 * Forwards seek bar drags to the controller. Progress is shown live while the user drags, and the
 * seek itself is sent only after release, through a delayed runnable that reads the stored
 * progress.
 */
package com.baijiayun.videoplayer.ui.component;

import android.widget.SeekBar;

/**
 * 进度条拖动时监听器
 */
class ControllerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ControllerComponent controller;

    ControllerSeekBarListener(ControllerComponent controllerComponent) {
        this.controller = controllerComponent;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            controller.updateUI(progress, seekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        controller.mSeekProgress = seekBar.getProgress();
        // Removing the pending runnable first means releases that come less than 300 ms apart
        // trigger just one run, which uses the last stored progress.
        controller.mHandler.removeCallbacks(controller.mSeekEventRunnable);
        controller.mHandler.postDelayed(controller.mSeekEventRunnable, 300);
    }
}
