package com.baijiayun.bjyrtcengine.Tools;

import com.baijiayun.bjyrtcsdk.VideoBaseProps;

/**
 * The capture sizes of the video resolution levels: 0 low (320x240), 1 standard (640x480), 2 high
 * (1280x720).
 */
public class Utility {
    /**
     * The last index of LEVEL_SIZES; it must change with the table.
     */
    public static final int MAX_VIDEO_LEVEL = 2;
    private static final int[][] LEVEL_SIZES = {{320, 240}, {640, 480}, {1280, 720}};

    /**
     * A level below 0 is taken as the lowest, one above MAX_VIDEO_LEVEL as the highest.
     */
    public static VideoBaseProps.VideoResolution getVideoResolutionByLevel(int level) {
        // Clamped so no level indexes past the table: -1 gives 320x240, 5 gives 1280x720.
        int[] size = LEVEL_SIZES[Math.max(0, Math.min(level, MAX_VIDEO_LEVEL))];
        return new VideoBaseProps.VideoResolution(size[0], size[1]);
    }
}
