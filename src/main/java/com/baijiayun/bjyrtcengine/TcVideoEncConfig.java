/*
 * Supplies the Tencent encoder presets. initSupportedVideoPropList builds each TRTCVideoEncParam
 * with createParam and wraps it in a TcVideoProps, which takes its pixel size from
 * convertToVideoResolution. Each TcVideoProps keeps its own TRTCVideoEncParam, and updateProps
 * copies the base bitRate and frameRate back into it. TcVideoProps is an inner class, so it needs
 * an enclosing TcVideoEncConfig to resolve sizes.
 */
package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcsdk.VideoBaseProps;
import com.baijiayun.bjyrtcsdk.VideoEncConfig;

import com.tencent.trtc.TRTCCloudDef;

/**
 * Video encoder config that builds its preset list from TRTCVideoEncParam objects, keyed by a
 * resolution index.
 */
public class TcVideoEncConfig extends VideoEncConfig {

    public class TcVideoProps extends VideoBaseProps {
        /**
         * This holds the same object passed to the constructor; updateProps changes it, and
         * toString reads fps and bit rate from it.
         */
        TRTCCloudDef.TRTCVideoEncParam encParam;
        /**
         * The resolution index in params.videoResolution is mapped to width and height at
         * construction, and params.videoFps and params.videoBitrate supply frame rate and bit rate.
         */
        public TcVideoProps(String name, TRTCCloudDef.TRTCVideoEncParam params) {
            // Example: videoResolution 62 gives 640x480, so the base props hold 640x480 together
            // with the param's fps and bit rate.
            super(name, TcVideoEncConfig.this.convertToVideoResolution(params.videoResolution), params.videoFps, params.videoBitrate);
            this.encParam = params;
        }

        @Override
        public String toString() {
            // The size comes from the base resolution, while fps and bit rate come from encParam.
            // After bitRate or frameRate change, toString shows the old values until updateProps
            // runs.
            String result = "[" + this.name
                    + ", " + this.resolution.width + "x" + resolution.height
                    + "@" + encParam.videoFps
                    + "fps, bps:" + encParam.videoBitrate
                    + ", resolutionMode:" + encParam.videoResolutionMode
                    + ", enableAdjustRes:" + encParam.enableAdjustRes
                    +"]";
            return result;
        }

        /**
         * Writes the current bit rate and frame rate back into the shared encoder parameters, so anything
         * holding encParam sees the new values.
         */
        @Override
        public void updateProps() {
            encParam.videoBitrate = bitRate;
            encParam.videoFps = frameRate;
        }
    }

    /**
     * Maps a resolution index to pixel size. Any index not listed here falls back to 320x240.
     */
    public VideoBaseProps.VideoResolution convertToVideoResolution(int resIndex) {
        // Example: index 2 matches no case and returns 320x240, the same size as index 56.
        int width = 320;
        int height = 240;
        switch (resIndex) {
            // Indexes 1 to 7 give square sizes, from 120x120 up to 480x480.
            case 1:
                width = 120;
                height = 120;
                break;

            case 3:
                width = 160;
                height = 160;
                break;

            case 5:
                width = 270;
                height = 270;
                break;

            case 7:
                width = 480;
                height = 480;
                break;

            // Indexes 50 to 64 give 4:3 sizes, from 160x120 up to 960x720.
            case 50:
                width = 160;
                height = 120;
                break;

            case 52:
                width = 240;
                height = 180;
                break;

            case 54:
                width = 280;
                height = 210;
                break;

            case 56:
                width = 320;
                height = 240;
                break;

            case 58:
                width = 400;
                height = 300;
                break;

            case 60:
                width = 480;
                height = 360;
                break;

            case 62:
                width = 640;
                height = 480;
                break;

            case 64:
                width = 960;
                height = 720;
                break;

            // Indexes 100 to 112 give 16:9 sizes, from 160x90 up to 1280x720.
            case 100:
                width = 160;
                height = 90;
                break;

            case 102:
                width = 256;
                height = 144;
                break;

            case 104:
                width = 320;
                height = 180;
                break;

            case 106:
                width = 480;
                height = 270;
                break;

            case 108:
                width = 640;
                height = 360;
                break;

            case 110:
                width = 960;
                height = 540;
                break;

            case 112:
                width = 1280;
                height = 720;
                break;
        }
        return new VideoBaseProps.VideoResolution(width, height);
    }

    /**
     * The resolution mode is always 0 here, and enableAdjustRes is left at its default value.
     */
    TRTCCloudDef.TRTCVideoEncParam createParam(int resIndex, int frameRate, int bitRate) {
        // Each call builds a new object, so no two presets share parameters.
        TRTCCloudDef.TRTCVideoEncParam params = new TRTCCloudDef.TRTCVideoEncParam();
        params.videoResolution = resIndex;
        params.videoResolutionMode = 0;
        params.videoFps = frameRate;
        params.videoBitrate = bitRate;
        return params;
    }

    @Override
    protected void initSupportedVideoPropList() {
        // Entries are appended to the inherited lstVideoProps in this order, and every preset asks
        // for 15 fps. Each name matches the size its index maps to; for example, mobileHD uses 112
        // for 1280x720 and mobileQVGA uses 56 for 320x240. Within one shape, the bit rate rises
        // with pixel count, for example 250 for 320x240 and 600 for 640x480.
        lstVideoProps.add(new TcVideoProps("mobileQVGA",  createParam(56,15, 250)));
        lstVideoProps.add(new TcVideoProps("mobileVGA",   createParam(62,15, 600)));
        lstVideoProps.add(new TcVideoProps("mobileHD",   createParam(112,15, 1200)));
        lstVideoProps.add(new TcVideoProps("mobile160x90",   createParam(100,15, 100)));
        lstVideoProps.add(new TcVideoProps("mobile120x120",   createParam(1,15, 80)));
        lstVideoProps.add(new TcVideoProps("mobile160x160",   createParam(3,15, 100)));
        lstVideoProps.add(new TcVideoProps("mobile270x270",   createParam(5,15, 200)));
        lstVideoProps.add(new TcVideoProps("mobile160x120",   createParam(50,15, 100)));
        lstVideoProps.add(new TcVideoProps("mobile240x180",   createParam(52,15, 150)));
        lstVideoProps.add(new TcVideoProps("mobile256x144",   createParam(102,15, 150)));
        lstVideoProps.add(new TcVideoProps("mobile280x210",   createParam(54,15, 200)));
        lstVideoProps.add(new TcVideoProps("mobile320x180",   createParam(104,15, 250)));
        lstVideoProps.add(new TcVideoProps("mobile400x300",   createParam(58,15, 300)));
        lstVideoProps.add(new TcVideoProps("mobile480x270",   createParam(106,15, 350)));
        lstVideoProps.add(new TcVideoProps("mobile480x360",   createParam(60,15, 400)));
        lstVideoProps.add(new TcVideoProps("mobile480x480",   createParam(7,15, 350)));
        lstVideoProps.add(new TcVideoProps("mobile640x360",   createParam(108,15, 550)));
        lstVideoProps.add(new TcVideoProps("mobile960x540",   createParam(110,15, 850)));
        lstVideoProps.add(new TcVideoProps("mobile960x720",   createParam(64,15, 1000)));
    }
}
