/*
 * Builds the text size picker panel and binds twelve size buttons, from 12 up to 80, each to its
 * own listener class holding this window. It is laid out like the other toolbar panels, against
 * the right edge with a top offset that depends on device and user role, but sits further left.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.base.QueryPlus;
import com.baijiayun.groupclassui.util.DisplayUtils;
import com.baijiayun.groupclassui.util.Utils;
import com.baijiayun.livecore.context.LPConstants;

/**
 * 文字大小设置
 */

public class DrawTextSizeSettingWindow extends ToolbarBaseWindow {

    public DrawTextSizeSettingWindow(Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.window_draw_text_size_setting, null);
        plus = QueryPlus.with(view);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        // Twice the 45 dp margin the color and text panels use, which places this picker further
        // from the right edge.
        layoutParams.rightMargin = DisplayUtils.dip2px(context, 90);
        // The pad base is 185 dp, between the text panel's 150 and the color panel's 220; a
        // student on a pad ends at 215 dp, and any other user on a phone at 20 dp.
        int topMargin = 0;
        if (Utils.isPad(context)) {
            topMargin = 185;
        }
        if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
            topMargin += 30;
            layoutParams.topMargin = DisplayUtils.dip2px(context, topMargin);
        } else {
            topMargin += 20;
            layoutParams.topMargin = DisplayUtils.dip2px(context, topMargin);
        }
        view.setLayoutParams(layoutParams);
        init();
    }

    private void init() {
        // Sizes run in steps of 2 from 12 to 30, then jump to 40 and 80.
        plus.id(R.id.window_text_size_12)
                .clicked(new DrawTextSize12Listener(this));
        plus.id(R.id.window_text_size_14)
                .clicked(new DrawTextSize14Listener(this));
        plus.id(R.id.window_text_size_16)
                .clicked(new DrawTextSize16Listener(this));
        plus.id(R.id.window_text_size_18)
                .clicked(new DrawTextSize18Listener(this));
        plus.id(R.id.window_text_size_20)
                .clicked(new DrawTextSize20Listener(this));
        plus.id(R.id.window_text_size_22)
                .clicked(new DrawTextSize22Listener(this));
        plus.id(R.id.window_text_size_24)
                .clicked(new DrawTextSize24Listener(this));
        plus.id(R.id.window_text_size_26)
                .clicked(new DrawTextSize26Listener(this));
        plus.id(R.id.window_text_size_28)
                .clicked(new DrawTextSize28Listener(this));
        plus.id(R.id.window_text_size_30)
                .clicked(new DrawTextSize30Listener(this));
        plus.id(R.id.window_text_size_40)
                .clicked(new DrawTextSize40Listener(this));
        plus.id(R.id.window_text_size_80)
                .clicked(new DrawTextSize80Listener(this));
    }
}
