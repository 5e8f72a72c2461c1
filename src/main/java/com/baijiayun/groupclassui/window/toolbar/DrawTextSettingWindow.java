/*
 * Builds the text tool panel with weight, tilt and size buttons, placed against the right edge
 * like the other toolbar panels. Each button gets a listener holding this window, and integers
 * published on DrawTextSizeChange are handed to a consumer that also holds this window until
 * onDestroy disposes the subscription.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.base.QueryPlus;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.util.DisplayUtils;
import com.baijiayun.groupclassui.util.Utils;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.utils.LPRxUtils;

import io.reactivex.disposables.Disposable;

/**
 * 文字设置
 */

public class DrawTextSettingWindow extends ToolbarBaseWindow {
    /**
     * Style flags, both false at construction and package-visible so the listeners holding this
     * window can reach them.
     */
    boolean isTextStrength;
    boolean isTextTilt;
    private Disposable disposableTextSize;

    public DrawTextSettingWindow(Context context) {
        super(context);
        isTextStrength = false;
        isTextTilt = false;
        view = LayoutInflater.from(context).inflate(R.layout.window_draw_text_setting, null);
        plus = QueryPlus.with(view);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.rightMargin = DisplayUtils.dip2px(context, 45);
        // The pad base offset is 150 dp here; a student adds 30 and other users 20, so a student
        // on a pad sits 180 dp down.
        int topMargin = 0;
        if (Utils.isPad(context)) {
            topMargin = 150;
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
        plus.id(R.id.window_text_weight)
                .clicked(new TextStrengthClickListener(this));
        plus.id(R.id.window_text_tilt)
                .clicked(new TextTiltClickListener(this));
        plus.id(R.id.window_text_size)
                .clicked(new TextSizeClickListener(this));
        // ofType keeps only Integer payloads, and the disposable is kept so onDestroy can end the
        // subscription.
        disposableTextSize = iRouter.getSubjectByKey(EventKey.DrawTextSizeChange)
                .ofType(Integer.class)
                .subscribe(new TextSizeLabelConsumer(this));
    }

    public View getDrawTextView() {
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LPRxUtils.dispose(disposableTextSize);
    }
}
