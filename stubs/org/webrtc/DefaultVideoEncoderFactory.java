package org.webrtc;

import java.util.Collections;

/** Stand-in for WebRTC's DefaultVideoEncoderFactory (native, cannot load on a JVM): the codecs the stand-in SDP offers. */
public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        // A fixed list here; WebRTC's depends on the device's encoders.
        return new VideoCodecInfo[]{new VideoCodecInfo("VP8", Collections.emptyMap()), new VideoCodecInfo("H264", Collections.emptyMap())};
    }
}
