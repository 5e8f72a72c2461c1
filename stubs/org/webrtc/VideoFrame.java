package org.webrtc;

/** Stand-in for WebRTC's VideoFrame (native, cannot load on a JVM): the picture's size and rotation, no pixels. */
public class VideoFrame {
    private final int width;
    private final int height;
    private final int rotation;

    VideoFrame(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public int getRotatedWidth() {
        return rotation % 180 == 0 ? width : height;
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? height : width;
    }

    public int getRotation() {
        return rotation;
    }
}
