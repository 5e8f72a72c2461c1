package org.webrtc;

import java.util.Map;

/** Stand-in for WebRTC's VideoCodecInfo (native library, cannot load on a JVM). */
public class VideoCodecInfo {
    public final String name;
    public final Map<String, String> params;

    public VideoCodecInfo(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }
}
