package com.baijiayun.player.glcommon;

/**
 * Rotation of a picture in quarter turns, clockwise from NORMAL.
 */
public enum Rotation {
    /**
     * Declared in turning order, so reordering changes each ordinal.
     */
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
