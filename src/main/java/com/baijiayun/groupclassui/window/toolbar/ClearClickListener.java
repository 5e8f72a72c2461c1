/*
 * Handles the clear button of the bitmap settings panel by emitting true on the router's
 * BitmapShapeErase subject.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;

import com.baijiayun.groupclassui.global.EventKey;

class ClearClickListener implements View.OnClickListener {
    final BitmapSettingWindow window;

    ClearClickListener(BitmapSettingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.iRouter.getSubjectByKey(EventKey.BitmapShapeErase).onNext(true);
    }
}
