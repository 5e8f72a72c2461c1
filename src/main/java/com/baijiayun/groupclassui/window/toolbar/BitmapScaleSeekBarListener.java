/*
 * Forwards seek bar progress to the BitmapShapeScale subject, but only while a drag is in
 * progress. The start and stop tracking callbacks toggle the isStartTracking flag held by
 * BitmapSettingWindow, and onProgressChanged reads that flag as a gate.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.widget.SeekBar;

import com.baijiayun.groupclassui.global.EventKey;

class BitmapScaleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final BitmapSettingWindow bitmapSettingWindow;

    BitmapScaleSeekBarListener(BitmapSettingWindow bitmapSettingWindow) {
        this.bitmapSettingWindow = bitmapSettingWindow;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes that arrive while the flag is false, such as setProgress calls made outside a
        // drag, are dropped, so updating the bar from code does not republish the value.
        if (bitmapSettingWindow.isStartTracking.get()) {
            bitmapSettingWindow.iRouter.getSubjectByKey(EventKey.BitmapShapeScale).onNext(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Android calls this before the drag's progress steps reach onProgressChanged, which opens
        // the gate.
        bitmapSettingWindow.isStartTracking.set(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Closes the gate, so the last value sent is whatever the final onProgressChanged of the
        // drag delivered.
        bitmapSettingWindow.isStartTracking.set(false);
    }
}
