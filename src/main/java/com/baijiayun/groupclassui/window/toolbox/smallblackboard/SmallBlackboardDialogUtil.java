/*
 * Static helpers that put transient UI on top of a given root view: a modal ConfirmDialogView that
 * fills the root, a top-right tip banner that can remove itself after a delay, and a text
 * PopupWindow that is built but not shown. Dialog buttons find and detach the dialog through
 * removeView before they run the caller's listener, so the caller's handler runs with the dialog
 * already gone.
 */
package com.baijiayun.groupclassui.window.toolbox.smallblackboard;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.util.DisplayUtils;

public class SmallBlackboardDialogUtil {

    /**
     * Climbs from the clicked view to the ancestor whose parent is the given root, which is the
     * dialog itself, and removes that ancestor. If the chain leaves the view tree before reaching
     * the root, nothing is removed.
     */
    private static void removeView(View parent, View view) {
        View child = view;
        while (child.getParent() != parent) {
            if (!(child.getParent() instanceof View)) {
                return;
            }
            child = (View) child.getParent();
        }
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(child);
        }
    }

    /**
     * In this confirm-only variant, cancel still closes the dialog but calls no listener.
     */
    public static void showDialog(View rootView, String tips, View.OnClickListener confirmListener) {
        showDialog(rootView, tips, confirmListener, null);
    }

    /**
     * Builds the popup without showing it, so the caller must show and dismiss it. Being focusable
     * and outside-touchable lets a tap elsewhere close it.
     */
    static PopupWindow showPopupWindow(View rootView, String tips) {
        PopupWindow popupWindow = new PopupWindow();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView textView = new TextView(rootView.getContext());
        textView.setText(tips);
        textView.setTextColor(Color.parseColor("#ffededee"));
        popupWindow.setContentView(textView);
        return popupWindow;
    }


    /**
     * With 0 seconds the tip stays until the caller removes the returned view.
     */
    public static View showTips(View rootView, String tips) {
        return showTips(rootView, tips, 0);
    }

    public static void showDialog(View rootView, String tips, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        // A root that is not a ViewGroup cannot host the overlay, so the call does nothing.
        if (!(rootView instanceof ViewGroup)) {
            return;
        }
        ConfirmDialogView dialog = new ConfirmDialogView(rootView.getContext());
        dialog.setContent(tips).setConfirmListener(view -> {
            removeView(rootView, view);
            if (confirmListener != null) {
                confirmListener.onClick(view);
            }
        }).setCancelListener(view -> {
            removeView(rootView, view);
            if (cancelListener != null) {
                cancelListener.onClick(view);
            }
        });
        ((ViewGroup) rootView).addView(dialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Expects rootView to be a ViewGroup, and the align-parent rules only take effect when it is a
     * RelativeLayout. The tip sits 42 dp below the top with a 12 dp right margin that matches its
     * horizontal padding.
     */
    public static View showTips(View rootView, String tips, final int seconds) {
        LinearLayout tipsLinearLayout = new LinearLayout(rootView.getContext());
        tipsLinearLayout.setBackgroundColor(ContextCompat.getColor(rootView.getContext(), R.color.interactive_class_black));
        tipsLinearLayout.setGravity(Gravity.CENTER);
        TextView contentTv = new TextView(rootView.getContext());
        final int paddingLeft = DisplayUtils.dip2px(rootView.getContext(), 12);
        final int paddingTop = DisplayUtils.dip2px(rootView.getContext(), 4);
        // A fixed id lets other code find the tip text inside the returned view.
        contentTv.setId(R.id.lp_sbb_tip_content_tv);
        contentTv.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        contentTv.setText(tips);
        contentTv.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.interactive_class_white));
        tipsLinearLayout.addView(contentTv);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.topMargin = DisplayUtils.dip2px(rootView.getContext(), 42);
        layoutParams.rightMargin = paddingLeft;
        ((ViewGroup) rootView).addView(tipsLinearLayout, layoutParams);
        // For a positive count, the removal is posted on the root's handler; for example, seconds
        // = 3 removes the tip after 3000 ms. This needs the root to be attached, so that
        // getHandler returns a handler.
        if (seconds > 0) {
            rootView.getHandler().postDelayed(() -> {
                ((ViewGroup) rootView).removeView(tipsLinearLayout);
            }, seconds * 1000);
        }

        return tipsLinearLayout;
    }


}
