package com.baijiayun.player;

/**
 * The player's GL render thread as far as the surface goes: whether it has a surface to draw
 * on, and the size to draw at. The drawing itself is done by the native engine.
 */
class RenderThread {
    /**
     * volatile so that a write on one thread is seen on another without locking.
     */
    volatile boolean hasSurface;
    volatile int width;
    volatile int height;

    void surfaceCreated() {
        hasSurface = true;
    }

    /**
     * Called with the surface's new size.
     */
    void surfaceChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    void surfaceDestroyed() {
        hasSurface = false;
    }
}
