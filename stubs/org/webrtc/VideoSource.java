package org.webrtc;

/** Stand-in for WebRTC's VideoSource (native, cannot load on a JVM): it keeps the output format. */
public class VideoSource {
    volatile int frameRate;
    volatile int width;
    volatile int height;
    private volatile boolean capturing;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            capturing = success;
        }

        @Override
        public void onCapturerStopped() {
            capturing = false;
        }

        // Captured frames are dropped; WebRTC passes them on to the track's sinks.
        @Override
        public void onFrameCaptured(VideoFrame frame) {
        }
    };

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    /** Frames are only delivered while a capturer runs, at the rate asked for here. */
    public void adaptOutputFormat(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        frameRate = fps;
    }

    int frameRate() {
        return capturing ? frameRate : 0;
    }

    public void dispose() {
        capturing = false;
    }
}
