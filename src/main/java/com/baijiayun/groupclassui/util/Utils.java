/*
 * Static helpers to measure a view, read the screen size, hide the keyboard, and detect large
 * screens and 4:3 screens.
 */
package com.baijiayun.groupclassui.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Utils {

    /** The size a view not yet shown takes: {width, height}. */
    public static int[] unDisplayViewSize(View view) {
        // UNSPECIFIED in both directions lets the view report the size it wants, with no bound
        // from a parent.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void hideSoftInput(View view, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A screen-size class of large or above counts as a pad.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Whether the screen's long side is 4:3 of its short side. */
    public static boolean isAspectRatio_4_3(Context context) {
        int width = getScreenWidth(context), height = getScreenHeight(context);
        // An exact integer test. 2048x1536 gives 6144 on both sides, so true; 1920x1080 gives 5760
        // against 4320, so false. Any size even one pixel off 4:3 fails.
        return Math.max(width, height) * 3 == Math.min(width, height) * 4;
    }
}
