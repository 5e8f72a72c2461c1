/*
 * Builds the pen color palette panel, pinned to the right edge with a top offset that depends on
 * device type and user role, and wires each of its sixteen swatches to its own listener class.
 * Swatch listeners receive this window and work on its shared state, as the orange ones show: they
 * press their own swatch image, restore the previously pressed one through imageIds and
 * lastColorId, and publish the choice on router subjects. Because restoring looks up imageIds,
 * init must run before any click, which the constructor ensures by calling it last.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.base.QueryPlus;
import com.baijiayun.groupclassui.util.Utils;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.utils.DisplayUtils;

import java.util.HashMap;

/**
 * 画笔颜色
 */

public class DrawColorSettingWindow extends ToolbarBaseWindow {
    /**
     * Id of the swatch image currently pressed, or -1 before any pick; listeners read it to
     * restore the old swatch and then overwrite it.
     */
    int lastColorId = -1;

    public DrawColorSettingWindow(Context context) {
        // iRouter is read a few lines below, so it must be non-null once the base constructor
        // returns, or construction throws.
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.window_draw_color_setting, null);
        plus = QueryPlus.with(view);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.rightMargin = DisplayUtils.dip2px(context, 45);
        // Top offset in dp: 220 on a pad, plus 30 for a student or 20 for any other user type, so
        // a student on a pad gets 250 and a teacher on a phone gets 20; it is converted to pixels
        // once chosen.
        int topMargin = 0;
        if (Utils.isPad(context)) {
            topMargin = 220;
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
        // Maps each swatch image id to its unpressed drawable so the previous selection can be
        // reset. Every id stored in lastColorId needs an entry here, or the unboxing of a missing
        // value throws.
        imageIds = new HashMap<>();
        imageIds.put(R.id.window_color_panel_red_1_image, R.drawable.ic_color_panel_red_1_unpress);
        imageIds.put(R.id.window_color_panel_red_2_image, R.drawable.ic_color_panel_red_2_unpress);
        imageIds.put(R.id.window_color_panel_purple_image, R.drawable.ic_color_panel_purple_unpress);
        imageIds.put(R.id.window_color_panel_blue_image, R.drawable.ic_color_panel_blue_unpress);
        imageIds.put(R.id.window_color_panel_blue_1_image, R.drawable.ic_color_panel_blue_1_unpress);
        imageIds.put(R.id.window_color_panel_blue_2_image, R.drawable.ic_color_panel_blue_2_unpress);
        imageIds.put(R.id.window_color_panel_green_image, R.drawable.ic_color_panel_green_1_unpress);
        imageIds.put(R.id.window_color_panel_green_2_image, R.drawable.ic_color_panel_green_2_unpress);
        imageIds.put(R.id.window_color_panel_yellow_image, R.drawable.ic_color_panel_yellow_unpress);
        imageIds.put(R.id.window_color_panel_orange_image, R.drawable.ic_color_panel_orange_unpress);
        imageIds.put(R.id.window_color_panel_orange_1_image, R.drawable.ic_color_panel_orange_1);
        imageIds.put(R.id.window_color_panel_orange_2_image, R.drawable.ic_color_panel_orange_2);
        imageIds.put(R.id.window_color_panel_brown_image, R.drawable.ic_color_panel_brown);
        imageIds.put(R.id.window_color_panel_black_image, R.drawable.ic_color_panel_black);
        imageIds.put(R.id.window_color_panel_grey_image, R.drawable.ic_color_panel_grey);
        imageIds.put(R.id.window_color_panel_white_image, R.drawable.ic_color_panel_white);

        // Clicks are bound to the container ids while imageIds is keyed by the inner image ids, so
        // a new swatch needs both a map entry above and a listener here.
        plus.id(R.id.window_color_panel_red_1)
                .clicked(new Red1ColorClickListener(this));
        plus.id(R.id.window_color_panel_red_2)
                .clicked(new Red2ColorClickListener(this));
        plus.id(R.id.window_color_panel_purple)
                .clicked(new PurpleColorClickListener(this));
        plus.id(R.id.window_color_panel_blue)
                .clicked(new DrawColorBlueClickListener(this));
        plus.id(R.id.window_color_panel_blue_1)
                .clicked(new DrawColorBlue1ClickListener(this));
        plus.id(R.id.window_color_panel_blue_2)
                .clicked(new DrawColorBlue2ClickListener(this));
        plus.id(R.id.window_color_panel_green)
                .clicked(new DrawColorGreen1ClickListener(this));
        plus.id(R.id.window_color_panel_green_2)
                .clicked(new DrawColorGreen2ClickListener(this));
        plus.id(R.id.window_color_panel_yellow)
                .clicked(new DrawColorYellowClickListener(this));
        plus.id(R.id.window_color_panel_orange)
                .clicked(new OrangeColorClickListener(this));
        plus.id(R.id.window_color_panel_orange_1)
                .clicked(new OrangeOneColorClickListener(this));
        plus.id(R.id.window_color_panel_orange_2)
                .clicked(new OrangeTwoColorClickListener(this));
        plus.id(R.id.window_color_panel_brown)
                .clicked(new BrownColorClickListener(this));
        plus.id(R.id.window_color_panel_black)
                .clicked(new BlackColorClickListener(this));
        plus.id(R.id.window_color_panel_grey)
                .clicked(new GreyColorClickListener(this));
        plus.id(R.id.window_color_panel_white)
                .clicked(new WhiteColorClickListener(this));
    }

}
