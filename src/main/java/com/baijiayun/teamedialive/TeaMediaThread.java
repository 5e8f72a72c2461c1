package com.baijiayun.teamedialive;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The publish thread of asynchronous encoding: hands the camera's frames to the video encoder
 * in order until stopSend, then detaches from the native publisher.
 */
public class TeaMediaThread extends Thread {
    /**
     * The queue is unbounded, so frames pile up for as long as the encoder is slower than the
     * camera.
     */
    private final BlockingQueue<Runnable> mFrames = new LinkedBlockingQueue<>();
    /**
     * This is volatile because stopSend runs on another thread.
     */
    private volatile boolean mSending = true;

    void putVideoFrame(byte[] frame, long timeStamp) {
        mFrames.add(() -> {
            // The encoder is looked up when the frame is handled rather than when it is queued, so
            // a frame is skipped if the encoder is gone by then.
            TeaMediaLiveEncode encode = TeaMediaLive.getInstance().getVideoEncode();
            if (encode != null)
                encode.putYuvData(frame, timeStamp);
        });
    }

    public void stopSend() {
        mSending = false;
        // interrupt wakes a waiting take, so stopping does not wait for another frame. Frames
        // still queued are not handled.
        interrupt();
    }

    @Override
    public void run() {
        try {
            while (mSending)
                mFrames.take().run();
        } catch (InterruptedException e) {
            // stopSend
        }
        // The detach runs on this thread once the loop ends.
        TeaMediaLive.getInstance().live_detach_publish_thread();
    }
}
