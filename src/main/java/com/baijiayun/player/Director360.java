package com.baijiayun.player;

import android.opengl.Matrix;

/**
 * The camera of a 360° video: a perspective projection that follows the view's aspect ratio.
 */
class Director360 {
    private static final float FOV_Y = 70f;
    final float[] projection = new float[16];

    void updateProjection(int width, int height) {
        // The aspect ratio is width/height, e.g. 1920x1080 gives 1.78. Height must not be 0. The
        // clip planes are at 0.1 and 100, and FOV_Y is in degrees.
        Matrix.perspectiveM(projection, 0, FOV_Y, (float) width / height, 0.1f, 100f);
    }
}
