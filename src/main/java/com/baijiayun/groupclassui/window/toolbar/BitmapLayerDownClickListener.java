/*
 * Publishes the integer 1 on the BitmapShapeLayerSwitch subject returned by the settings window's
 * router each time the bound view is clicked.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import com.baijiayun.groupclassui.global.EventKey;

class BitmapLayerDownClickListener implements View.OnClickListener {
    final BitmapSettingWindow bitmapSettingWindow;

    BitmapLayerDownClickListener(BitmapSettingWindow bitmapSettingWindow) {
        this.bitmapSettingWindow = bitmapSettingWindow;
    }

    @Override
    public void onClick(View view) {
        // The sibling listeners send 0, 2 and 3 on this same key, so subscribers can tell the
        // buttons apart only by this value.
        bitmapSettingWindow.iRouter.getSubjectByKey(EventKey.BitmapShapeLayerSwitch).onNext(1);
    }
}
