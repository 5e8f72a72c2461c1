package org.webrtc;

import java.nio.ByteBuffer;

/** Stand-in for WebRTC's DataChannel (native library, cannot load on a JVM). */
public abstract class DataChannel {
    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);
        void onStateChange();
        void onMessage(Buffer buffer);
    }

    /**
     * These are abstract here, while WebRTC's DataChannel implements them natively.
     */
    public abstract String label();
    public abstract State state();
    public abstract boolean send(Buffer buffer);
    public abstract void close();
}
