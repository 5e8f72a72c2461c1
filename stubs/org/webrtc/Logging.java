package org.webrtc;

/** Stand-in for WebRTC's Logging (native library, cannot load on a JVM): the stand-ins log nothing. */
public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    /**
     * Logs nothing here; WebRTC writes to the debug log.
     */
    public static void enableLogToDebugOutput(Severity severity) {
    }
}
