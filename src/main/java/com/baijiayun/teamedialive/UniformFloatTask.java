package com.baijiayun.teamedialive;

import android.opengl.GLES20;

/**
 * Sets a float uniform; queued to run on the GL thread.
 */
class UniformFloatTask implements Runnable {

    /**
     * Holds the Preview only for reference; the call works on whatever GL program is current on
     * the thread where it runs.
     */
    final Preview preview;
    final int location;
    final float value;

    UniformFloatTask(Preview preview, int location, float value) {
        this.preview = preview;
        this.location = location;
        this.value = value;
    }

    @Override
    public void run() {
        // Must run on the GL thread, with the program that owns location in use.
        GLES20.glUniform1f(location, value);
    }
}
