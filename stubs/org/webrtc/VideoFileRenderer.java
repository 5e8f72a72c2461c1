package org.webrtc;

import java.io.FileOutputStream;
import java.io.IOException;

/** Stand-in for WebRTC's VideoFileRenderer (needs EGL, cannot run on a JVM): it opens the file only. */
public class VideoFileRenderer implements VideoSink {
    private final FileOutputStream out;

    public VideoFileRenderer(String outputFile, int outputFileWidth, int outputFileHeight, EglBase.Context sharedContext) throws IOException {
        out = new FileOutputStream(outputFile);
    }

    /**
     * Frames are dropped; WebRTC writes them to the file as Y4M.
     */
    @Override
    public void onFrame(VideoFrame frame) {
    }

    public void release() {
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
