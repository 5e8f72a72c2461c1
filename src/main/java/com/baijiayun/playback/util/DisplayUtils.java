/*
 * Adds screen-size helpers to the live SDK's DisplayUtils, read from the display metrics of the
 * context's resources.
 */
package com.baijiayun.playback.util;

import android.content.Context;

/** The live SDK's DisplayUtils, with the screen's size. */
public class DisplayUtils extends com.baijiayun.livecore.utils.DisplayUtils {

    /**
     * Display metrics follow the current orientation, so width and height swap when the screen
     * rotates.
     */
    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
