/*
 * Builds the bitmap settings panel from its layout, sizes it to wrap content, and wires a scale
 * seek bar plus layer-order and clear buttons to listener classes that each receive this window.
 * setSeekBarProgress lets outside code move the seek bar to match a scale.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.base.QueryPlus;

import java.util.concurrent.atomic.AtomicBoolean;

public class BitmapSettingWindow extends ToolbarBaseWindow {

    /**
     * Tracking flag that starts false, package-visible so the listeners holding this window can
     * reach it.
     */
    AtomicBoolean isStartTracking = new AtomicBoolean(false);

    public BitmapSettingWindow(Context context) {
        super(context);
        view = LayoutInflater.from(context)
                .inflate(R.layout.activity_bitmap_setting_window, null);
        plus = QueryPlus.with(view);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        init();
    }

    private void init() {
        ((SeekBar) plus.id(R.id.activity_bitmap_setting_bar)
                .view()).setOnSeekBarChangeListener(new BitmapScaleSeekBarListener(this));
        plus.id(R.id.activity_bitmap_setting_down_layer)
                .clicked(new BitmapLayerDownClickListener(this));
        plus.id(R.id.activity_bitmap_setting_to_bottom)
                .clicked(new BitmapLayerToBottomClickListener(this));
        plus.id(R.id.activity_bitmap_setting_up_layer)
                .clicked(new BitmapLayerUpClickListener(this));
        plus.id(R.id.activity_bitmap_setting_to_top)
                .clicked(new BitmapLayerToTopClickListener(this));
        plus.id(R.id.activity_bitmap_setting_clear)
                .clicked(new ClearClickListener(this));
    }

    /**
     * Maps scale to progress by multiplying by 50 and truncating, so 1.0 gives 50 and 1.23 gives
     * 61; the tracking flag is cleared first, before the programmatic change lands.
     */
    public void setSeekBarProgress(float scale) {
        isStartTracking.set(false);
        ((SeekBar) plus.id(R.id.activity_bitmap_setting_bar)
                .view()).setProgress((int)(scale * 50));
    }
}
