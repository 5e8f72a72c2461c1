package com.baijiayun.groupclassui.util;

public class ChatImageUtil {

    /** Scales {width, height} in place, keeping its ratio, to fit within maxWidth by maxHeight. */
    public static void calculateImageSize(int[] size, int maxWidth, int maxHeight) {
        // A zero or negative side leaves the size unchanged and avoids dividing by zero.
        if (size[0] <= 0 || size[1] <= 0) return;
        // The picture scales up as well as down: 400×300 into 200×200 gives a scale of 0.5 and
        // 200×150, while 100×50 gives a scale of 2 and 200×100.
        float scale = Math.min((float) maxWidth / size[0], (float) maxHeight / size[1]);
        size[0] = Math.round(size[0] * scale);
        size[1] = Math.round(size[1] * scale);
    }
}
