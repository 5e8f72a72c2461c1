package com.baijiayun.bjyrtcsdk;

/**
 * The video encoding presets of the WebRTC engine, one for each resolution level (VGA first, the
 * default), with the lowest bitrate the encoder may fall to and the bitrate it starts at (kbps; 0
 * leaves the start to WebRTC).
 */
public class BJYVideoEncConfig extends VideoEncConfig {

    public static class BJYVideoProps extends VideoBaseProps {
        public int minBitrate;
        public int startBitrate;

        public BJYVideoProps(String name, int width, int height, int frameRate, int minBitrate, int bitRate, int startBitrate) {
            super(name, new VideoResolution(width, height), frameRate, bitRate);
            this.minBitrate = minBitrate;
            this.startBitrate = startBitrate;
        }
    }

    @Override
    protected void initSupportedVideoPropList() {
        // The numbers after the frame rate are min, bitrate and start in kbps: VGA 200, 600, 400.
        // The first entry is the default.
        lstVideoProps.add(new BJYVideoProps("VGA", 640, 480, 15, 200, 600, 400));
        lstVideoProps.add(new BJYVideoProps("QVGA", 320, 240, 15, 100, 250, 150));
        lstVideoProps.add(new BJYVideoProps("HD", 1280, 720, 15, 400, 1200, 800));
    }
}
