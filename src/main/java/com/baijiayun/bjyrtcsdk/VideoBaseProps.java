package com.baijiayun.bjyrtcsdk;

/**
 * One video encoding preset: resolution, frame rate and bitrate (kbps).
 */
public class VideoBaseProps {
    public final String name;
    public final VideoResolution resolution;
    public int frameRate;
    public int bitRate;

    public VideoBaseProps(String name, VideoResolution resolution, int frameRate, int bitRate) {
        this.name = name;
        this.resolution = resolution;
        // frameRate and bitRate may change later; call updateProps after changing them.
        this.frameRate = frameRate;
        this.bitRate = bitRate;
    }

    /**
     * Hands a change of frameRate or bitRate on to the encoder's own parameters, where a subclass
     * keeps them.
     */
    public void updateProps() {
    }

    public static class VideoResolution {
        public final int width;
        public final int height;

        public VideoResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
