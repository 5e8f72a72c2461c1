package com.baijiayun.bjyrtcsdk.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.SessionDescription;

/**
 * SDP rewriting and small helpers shared by the peers.
 */
public class Util {
    private static final String TAG = "bjyrtc-Util";
    /** Simulcast layers sent for VP8. */
    private static final int SIMULCAST_LAYERS = 3;

    public static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }

    /**
     * Network quality from a packet loss rate (0 to 1): 1 is excellent, 6 is down; 0, unknown, is
     * left for the direction a peer does not measure.
     */
    public static int getNetFromLost(double lost) {
        // Examples: 0.005 gives 1, 0.05 gives 3, 0.2 and above give 6; negative values give 1.
        if (lost < 0.01) return 1;
        if (lost < 0.03) return 2;
        if (lost < 0.06) return 3;
        if (lost < 0.1) return 4;
        if (lost < 0.2) return 5;
        return 6;
    }

    /**
     * Moves the payload types of a codec to the front of the audio or video m-line, so that it is
     * the one negotiated. The SDP is returned as it is when it has no such line or codec.
     */
    public static String preferCodec(String sdp, String codec, boolean isAudio, String tag) {
        String[] lines = sdp.split("\r\n");
        String mediaPrefix = isAudio ? "m=audio " : "m=video ";
        // Takes the payload type from lines such as "a=rtpmap:111 opus/48000/2", giving 111. Case
        // is ignored.
        Pattern rtpmap = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+$", Pattern.CASE_INSENSITIVE);
        int mLine = -1;
        List<String> types = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            Matcher matcher = rtpmap.matcher(lines[i]);
            // Types count only once an m-line of that kind has been seen. With several such
            // m-lines, mLine ends at the last one, while types are gathered from all rtpmap lines
            // after the first.
            if (lines[i].startsWith(mediaPrefix)) {
                mLine = i;
            } else if (mLine != -1 && matcher.matches()) {
                types.add(matcher.group(1));
            }
        }
        if (mLine == -1 || types.isEmpty()) {
            LogUtil.w(TAG, tag + ": no " + mediaPrefix + "line or no " + codec + " codec, SDP unchanged");
            return sdp;
        }
        List<String> parts = new ArrayList<>(Arrays.asList(lines[mLine].split(" ")));
        // Keeps "m=video 9 UDP/TLS/RTP/SAVPF" and puts the codec's types first. Example: with VP9
        // at 98, "... 96 97 98" becomes "... 98 96 97".
        List<String> line = new ArrayList<>(parts.subList(0, 3));
        line.addAll(types);
        for (String type : parts.subList(3, parts.size())) {
            if (!types.contains(type)) line.add(type);
        }
        lines[mLine] = String.join(" ", line);
        // split drops the final CRLF, so it is put back.
        return String.join("\r\n", lines) + "\r\n";
    }

    /**
     * Sets the start bitrate (kbps) of a codec with the x-google-start-bitrate parameter, or for
     * audio the Opus maxaveragebitrate (bps), in the codec's fmtp line, which is added if missing.
     */
    public static String setStartBitrate(String codec, boolean isVideo, String sdp, int bitrateKbps) {
        String[] lines = sdp.split("\r\n");
        Matcher rtpmap = null;
        int rtpmapLine = -1;
        // Stops at the first rtpmap line of the codec; later payload types of the same codec are
        // left alone.
        for (int i = 0; i < lines.length && rtpmapLine == -1; i++) {
            rtpmap = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+$", Pattern.CASE_INSENSITIVE).matcher(lines[i]);
            if (rtpmap.matches()) rtpmapLine = i;
        }
        if (rtpmapLine == -1) {
            LogUtil.w(TAG, "No rtpmap for codec " + codec);
            return sdp;
        }
        // Example: 500 gives "x-google-start-bitrate=500" for video, or "maxaveragebitrate=500000"
        // for audio, which is in bps.
        String parameter = isVideo ? "x-google-start-bitrate=" + bitrateKbps : "maxaveragebitrate=" + bitrateKbps * 1000;
        String fmtp = "a=fmtp:" + rtpmap.group(1) + " ";
        List<String> result = new ArrayList<>(Arrays.asList(lines));
        int fmtpLine = -1;
        // If the type has several fmtp lines, the last one is the one extended.
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(fmtp)) fmtpLine = i;
        }
        if (fmtpLine != -1) {
            result.set(fmtpLine, lines[fmtpLine] + "; " + parameter);
        } else {
            // A new fmtp line goes right after the codec's rtpmap line.
            result.add(rtpmapLine + 1, fmtp + parameter);
        }
        return String.join("\r\n", result) + "\r\n";
    }

    /**
     * The offer with VP8 simulcast: each video ssrc gets further ssrcs with the same attributes,
     * grouped in an a=ssrc-group:SIM line.
     */
    public static String simulcastDescriptionForDescription(SessionDescription description) {
        StringBuilder sdp = new StringBuilder();
        boolean video = false;
        String ssrc = null;
        List<String> attributes = new ArrayList<>();
        for (String line : description.description.split("\r\n")) {
            // Each m-line closes the section before it, so its extra ssrc lines land at the end of
            // that section.
            if (line.startsWith("m=")) {
                sdp.append(simulcastLines(ssrc, attributes));
                ssrc = null;
                video = line.startsWith("m=video");
            }
            if (video && line.startsWith("a=ssrc:")) {
                // "a=ssrc:1234 cname:x" gives ssrc "1234" and attribute "cname:x". The last ssrc
                // line of the section decides the base ssrc.
                ssrc = line.substring(7, line.indexOf(' '));
                attributes.add(line.substring(line.indexOf(' ') + 1));
            }
            sdp.append(line).append("\r\n");
        }
        // Closes the last section, which no further m-line ends.
        return sdp.append(simulcastLines(ssrc, attributes)).toString();
    }

    private static String simulcastLines(String ssrc, List<String> attributes) {
        if (ssrc == null) {
            return "";
        }
        StringBuilder lines = new StringBuilder();
        StringBuilder group = new StringBuilder("a=ssrc-group:SIM " + ssrc);
        for (int layer = 1; layer < SIMULCAST_LAYERS; layer++) {
            // Layer ssrcs are base+1 and base+2, wrapped to 32 bits: base 4294967295 gives 0 and
            // 1.
            long layerSsrc = (Long.parseLong(ssrc) + layer) & 0xffffffffL;
            group.append(' ').append(layerSsrc);
            for (String attribute : attributes) {
                lines.append("a=ssrc:").append(layerSsrc).append(' ').append(attribute).append("\r\n");
            }
        }
        // Emptied so the next section starts with no attributes.
        attributes.clear();
        return lines.append(group).append("\r\n").toString();
    }
}
