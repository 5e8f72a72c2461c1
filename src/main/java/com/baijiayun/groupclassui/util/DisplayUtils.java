package com.baijiayun.groupclassui.util;

import android.app.Activity;
import android.content.Context;

/**
 * livecore's DisplayUtils (dip2px) and the screen's density and navigation bar.
 */
public class DisplayUtils extends com.baijiayun.livecore.utils.DisplayUtils {

    public static float getScreenDensity(Context context) {
        // Pixels per dp; at 2.0, 1 dp is 2 px.
        return context.getResources().getDisplayMetrics().density;
    }

    /** The height of the system's navigation bar, 0 where the system has none. */
    public static int getNavigationBarHeight(Activity activity) {
        // getIdentifier returns 0 when the system defines no such dimension, which gives a height
        // of 0.
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
