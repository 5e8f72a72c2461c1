/*
 * Builds a modal confirm card entirely in code: a full-size layer holding a 320 by 160 dp panel
 * with a centered message above a cancel button and a confirm button. Callers fill it through the
 * chained setters setContent, setConfirmListener and setCancelListener, each of which returns the
 * same view, and then add it to a parent. The layer swallows every touch, so nothing beneath it
 * reacts until a button handler removes it.
 */
package com.baijiayun.groupclassui.window.toolbox.smallblackboard;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.util.DisplayUtils;

class ConfirmDialogView extends RelativeLayout {

    private TextView contentText;
    private Button confirmButton;
    private Button cancelButton;

    ConfirmDialogView(Context context) {
        this(context, null);
    }

    ConfirmDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    ConfirmDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Children are created once here, so the setters can rely on contentText and both buttons
        // being non-null from construction on.
        setupViews();
    }

    private void setupViews() {
        // The inner panel carries the themed background and is the part that gets centered; the
        // outer view only blocks touches.
        RelativeLayout dialogRootLayout = new RelativeLayout(getContext());
        dialogRootLayout.setGravity(Gravity.CENTER);
        dialogRootLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_small_blackboard_window));

        contentText = new TextView(getContext());
        confirmButton = new Button(getContext());
        cancelButton = new Button(getContext());

        confirmButton.setText(R.string.interactive_class_confirm);
        cancelButton.setText(R.string.interactive_class_cancel);
        confirmButton.setTextSize(12);
        cancelButton.setTextSize(12);

        confirmButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_ripple_blue));
        cancelButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_ripple_transparent));
        contentText.setTextColor(ContextCompat.getColor(getContext(), R.color.interactive_class_white));
        confirmButton.setTextColor(ContextCompat.getColor(getContext(), R.color.interactive_class_white));
        cancelButton.setTextColor(ContextCompat.getColor(getContext(), R.color.interactive_class_white));
        contentText.setGravity(Gravity.CENTER);
        // 防止低版本无生成id方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            contentText.setId(View.generateViewId());
        } else {
            contentText.setId(R.id.lp_group_class_view_id);
        }

        dialogRootLayout.addView(contentText, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams cancelButtonLp = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 96), DisplayUtils.dip2px(getContext(), 40));
        buttonLayout.addView(cancelButton, cancelButtonLp);
        RelativeLayout.LayoutParams confirmButtonLp = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 96), DisplayUtils.dip2px(getContext(), 40));
        // Cancel sits on the left and confirm on the right after a 24 dp gap, so the row is 96 +
        // 24 + 96 = 216 dp wide inside the 320 dp panel.
        confirmButtonLp.leftMargin = DisplayUtils.dip2px(getContext(), 24);
        buttonLayout.addView(confirmButton, confirmButtonLp);
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.BELOW, contentText.getId());
        buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonLayoutParams.topMargin = DisplayUtils.dip2px(getContext(), 16);
        dialogRootLayout.addView(buttonLayout, buttonLayoutParams);

        // The panel size is fixed at 320 x 160 dp whatever the length of the message.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 320), DisplayUtils.dip2px(getContext(), 160));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(dialogRootLayout, layoutParams);
    }

    /**
     * Returns this so the calls chain; calling it again replaces the text.
     */
    ConfirmDialogView setContent(String tips) {
        contentText.setText(tips);
        return this;
    }

    ConfirmDialogView setConfirmListener(OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
        return this;
    }

    ConfirmDialogView setCancelListener(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
        return this;
    }

    /**
     * Consuming every touch makes the full-screen layer modal, so taps outside the panel are eaten
     * rather than passed to the board underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
