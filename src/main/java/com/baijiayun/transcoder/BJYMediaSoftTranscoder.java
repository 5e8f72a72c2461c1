/*
 * Static front end to a native video transcoder that runs at most one job at a time. getInstance
 * must run first: its constructor loads the native library and sets supportVideoTransCode, and
 * until then every public entry point returns at once. transcodeVideo starts a TranscodeThread,
 * which publishes the listener and paths into static fields before the native call writes to a
 * .tmp file. The onTranscode methods report the outcome: completion renames the .tmp file to the
 * destination, while cancel or failure deletes it. Each outcome clears the listener, the paths and
 * mThread so that a new job can start.
 */
package com.baijiayun.transcoder;

import com.baijiayun.player.BJYInternalMediaPlayer;
import com.baijiayun.player.DLog;

import java.io.File;

public class BJYMediaSoftTranscoder {

    private static final String TAG = BJYMediaSoftTranscoder.class.getSimpleName();
    private static final int MAXIMUM_THREAD = 1;
    private static volatile BJYMediaSoftTranscoder sMediaTranscoder;
    /**
     * Stays false until the constructor runs, and remains false if the player reports no support.
     */
    private static boolean supportVideoTransCode = false;
    /**
     * Non-null while a job is registered. It is written both by callers and by the outcome
     * callbacks, hence volatile.
     */
    private static volatile Thread mThread;

    /**
     * Set by TranscodeThread.run and cleared by whichever outcome callback arrives first.
     */
    static Listener mListener;
    static String destPath;
    static String tmpdestPath;

    public static void cancelTranscode() {
        DLog.i(TAG, "cancelTranscode");
        if (!supportVideoTransCode)
            return;
        // The transcode thread's callback may clear mThread before the join, so it is read once.
        Thread thread = mThread;
        if (thread != null) {
            // Asks the native side to stop, so that native_startTranscode, and with it run, can
            // return before the join.
            native_cancelTranscode();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Clears the slot even if an outcome callback did not, allowing the next
            // transcodeVideo.
            mThread = null;
        }
    }

    private static void deleteFile(String fileUrl) {
        // A null or empty path means there is nothing to delete.
        if (fileUrl == null || fileUrl.length() == 0)
            return;
        File file = new File(fileUrl);
        if (file.exists()) {
            file.delete();
        }
    }

    public static BJYMediaSoftTranscoder getInstance() {
        // Double-checked locking on the volatile field, so the constructor, with its library load,
        // runs once.
        if (sMediaTranscoder == null) {
            synchronized (BJYMediaSoftTranscoder.class) {
                if (sMediaTranscoder == null) {
                    sMediaTranscoder = new BJYMediaSoftTranscoder();
                }
            }
        }
        return sMediaTranscoder;
    }

    static void onTranscodeCanceled() {
        DLog.i(TAG, "onTranscodeCanceled");

        // mListener is null once another outcome has already been handled, so a job's listener and
        // temp file are handled at most once.
        if (mListener != null) {
            deleteFile(tmpdestPath);
            mListener.onTranscodeCanceled();
            mListener = null;
            destPath = null;
            tmpdestPath = null;
        }
        mThread = null;
    }

    static void onTranscodeCompleted() {
        DLog.i(TAG, "onTranscodeCompleted");

        if (mListener != null) {
            File f = new File(tmpdestPath);
            // Moves the finished output into place; for example, out.mp4.tmp becomes out.mp4.
            f.renameTo(new File(destPath));
            DLog.i(TAG, "onTranscodeCompleted renameTo");
            mListener.onTranscodeCompleted();
            mListener = null;
            destPath = null;
            tmpdestPath = null;
        }
        mThread = null;
    }

    static void onTranscodeFailed(int errCode) {
        DLog.i(TAG, "onTranscodeFailed");

        // Ignored once mThread is null, for example after another outcome callback has already
        // cleared it.
        if (mThread == null)
            return;
        if (mListener != null) {
            deleteFile(tmpdestPath);
            mListener.onTranscodeFailed(errCode);
            mListener = null;
            destPath = null;
            tmpdestPath = null;
        }
        mThread = null;
    }

    static void onTranscodeProgress(double progress) {
        DLog.i(TAG, "onTranscodeProgress:" + progress);
        if (mListener != null)
            mListener.onTranscodeProgress(progress);
    }

    public static void setBitRate(long llBitRate) {
        DLog.i(TAG, "setBitRate");
        if (!supportVideoTransCode) {
            return;
        }

        native_setBitRateTranscode(llBitRate);
    }

    public static void setCrop(long llWidth, long llHeight) {
        DLog.i(TAG, "setCrop");
        if (!supportVideoTransCode) {
            return;
        }

        native_setCropTranscode(llWidth, llHeight);
    }

    public static void setScale(long llWidth, long llHeight) {
        DLog.i(TAG, "setScale");
        if (!supportVideoTransCode) {
            return;
        }

        native_setScaleTranscode(llWidth, llHeight);
    }

    public static void transcodeVideo(String input, String output, Listener listener) {
        DLog.i(TAG, "transcodeVideo");
        if (!supportVideoTransCode) {
            return;
        }

        // A call made while a job is registered is dropped, and its listener gets no callback.
        if (mThread == null) {
            DLog.i(TAG, "transcodeVideo3");
            mThread = new TranscodeThread(listener, output, input);
            if (mThread != null)
                mThread.start();
        }
    }

    private static native void native_cancelTranscode();
    private static native void native_setBitRateTranscode(long llBitRate);
    private static native void native_setCropTranscode(long llWidth, long llHeight);
    private static native void native_setScaleTranscode(long llWidth, long llHeight);
    static native void native_startTranscode(String input, String output);

    /**
     * Loads the native library, then records whether the native player is supported.
     */
    private BJYMediaSoftTranscoder(){

        BJYInternalMediaPlayer.loadSo();
        supportVideoTransCode = BJYInternalMediaPlayer.isSupportBJYPlayer();
    }

    /**
     * Each job's listener receives progress updates and at most one of canceled, completed or
     * failed, since each of those clears mListener.
     */
    public interface Listener {

        void onTranscodeCanceled();

        void onTranscodeCompleted();

        void onTranscodeFailed(int errCode);

        void onTranscodeProgress(double dProgress);
    }
}
