package com.baijiayun.nativelib;

import com.baijiayun.transcoder.BJYMediaSoftTranscoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * Stand-in for the native software transcoder behind BJYMediaSoftTranscoder: a Robolectric shadow
 * that copies the input to the output in chunks, reporting progress (percent) after each one, then
 * completed; failed for an input it cannot read; canceled when cancelled between chunks. Bit rate,
 * crop and scale are kept but not applied.
 */
@Implements(BJYMediaSoftTranscoder.class)
public class ShadowBJYMediaSoftTranscoder {

    public static final int ERROR_OPEN_INPUT = -2;
    public static final int ERROR_IO = -5;
    private static final int CHUNK = 4096;

    public static volatile long bitRate;
    public static volatile long[] crop;
    public static volatile long[] scale;
    private static volatile boolean canceled;
    /** Run by native_cancelTranscode once it has asked the transcode to stop, if set. */
    public static volatile Runnable onCancel;

    @Implementation
    protected static void native_cancelTranscode() {
        canceled = true;
        if (onCancel != null)
            onCancel.run();
    }

    @Implementation
    protected static void native_setBitRateTranscode(long llBitRate) {
        bitRate = llBitRate;
    }

    @Implementation
    protected static void native_setCropTranscode(long llWidth, long llHeight) {
        crop = new long[]{llWidth, llHeight};
    }

    @Implementation
    protected static void native_setScaleTranscode(long llWidth, long llHeight) {
        scale = new long[]{llWidth, llHeight};
    }

    @Implementation
    protected static void native_startTranscode(String input, String output) {
        try {
            transcode(input, output);
        } finally {
            canceled = false;
        }
    }

    private static void transcode(String input, String output) {
        File in = new File(input);
        if (!in.isFile() || !in.canRead()) {
            report("onTranscodeFailed", int.class, ERROR_OPEN_INPUT);
            return;
        }
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(output)) {
            byte[] buffer = new byte[CHUNK];
            long done = 0;
            int read;
            while ((read = is.read(buffer)) > 0) {
                if (canceled)
                    break;
                os.write(buffer, 0, read);
                done += read;
                report("onTranscodeProgress", double.class, done * 100.0 / in.length());
            }
        } catch (IOException e) {
            report("onTranscodeFailed", int.class, ERROR_IO);
            return;
        }
        report(canceled ? "onTranscodeCanceled" : "onTranscodeCompleted", null, null);
    }

    /** Calls back into the transcoder's package-private static on* method, as native code does. */
    private static void report(String callback, Class<?> argType, Object arg) {
        boolean none = argType == null;
        try {
            Method method = BJYMediaSoftTranscoder.class.getDeclaredMethod(callback, none ? new Class<?>[0] : new Class<?>[]{argType});
            method.setAccessible(true);
            method.invoke(null, none ? new Object[0] : new Object[]{arg});
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
