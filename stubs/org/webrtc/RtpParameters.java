package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for WebRTC's RtpParameters (native library, cannot load on a JVM). */
public class RtpParameters {
    public final List<Encoding> encodings = new ArrayList<>();

    public static class Encoding {
        public Integer minBitrateBps;
        public Integer maxBitrateBps;
        public Integer maxFramerate;
    }
}
