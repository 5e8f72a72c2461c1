package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcsdk.VideoBaseProps;
import com.baijiayun.bjyrtcsdk.VideoEncConfig;

import d.k.a.g_2;

/**
 * Video encoder config that builds its preset list from g_2 parameter objects, keyed by a
 * resolution index.
 */
public class TcVideoEncConfig extends VideoEncConfig {

    public class TcVideoProps extends VideoBaseProps {
        g_2 encParam;
        /**
         * The resolution index in params.a is mapped to width and height at construction, and
         * params.c and params.d supply frame rate and bit rate.
         */
        public TcVideoProps(String name, g_2 params) {
            super(name, TcVideoEncConfig.this.convertToVideoResolution(params.a), params.c, params.d);
            this.encParam = params;
        }

        @Override
        public String toString() {
            String result = "[" + this.name
                    + ", " + this.resolution.width + "x" + resolution.height
                    + "@" + encParam.c
                    + "fps, bps:" + encParam.d
                    + ", resolutionMode:" + encParam.b
                    + ", enableAdjustRes:" + encParam.e
                    +"]";
            return result;
        }

        /**
         * Writes the current bit rate and frame rate back into the shared g_2 object, so anything
         * holding encParam sees the new values.
         */
        @Override
        public void updateProps() {
            encParam.d = bitRate;
            encParam.c = frameRate;
        }
    }

    /**
     * Maps a resolution index to pixel size. Any index not listed here, such as 100, 1 or 7, falls
     * back to 320x240.
     */
    public VideoBaseProps.VideoResolution convertToVideoResolution(int resIndex) {
        int width = 320;
        int height = 240;
        switch (resIndex) {
            case 52:
                width = 240;
                height = 180;
                break;

            case 56:
                width = 320;
                height = 240;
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

            case 104:
                width = 320;
                height = 180;
                break;

            case 108:
                width = 640;
                height = 360;
                break;

            case 112:
                width = 1280;
                height = 720;
                break;
        }
        return new VideoBaseProps.VideoResolution(width, height);
    }

    /**
     * Field b is always 0 here, and field e is left at its default value.
     */
    g_2 createParam(int resIndex, int frameRate, int bitRate) {
        g_2 params = new g_2();
        params.a = resIndex;
        params.b = 0;
        params.c = frameRate;
        params.d = bitRate;
        return params;
    }

    /**
     * Several presets use indices the converter does not list. For example, "mobile160x90" (index
     * 100) and "mobile480x480" (index 7) both report 320x240 as their resolution, whatever their
     * names say.
     */
    @Override
    protected void initSupportedVideoPropList() {
        lstVideoProps.add(new TcVideoProps("mobileQVGA",  createParam(56,15, 250)));
        lstVideoProps.add(new TcVideoProps("mobileVGA",   createParam(62,15, 600)));
        lstVideoProps.add(new TcVideoProps("mobileHD",   createParam(112,15, 1200)));
        lstVideoProps.add(new TcVideoProps("mobile160x90",   createParam(100,15, 100)));
        lstVideoProps.add(new TcVideoProps("mobile120x120",   createParam(1,15, 80)));
        lstVideoProps.add(new TcVideoProps("mobile160x160",   createParam(1,15, 100)));
        lstVideoProps.add(new TcVideoProps("mobile270x270",   createParam(1,15, 200)));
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
