/*
 * Appends timestamped lines to one file in the app's private files folder. start opens an
 * appending writer once and does nothing while one is open or without a context. d and e pass a
 * level letter to write, which drops the line while no writer is open. stop closes the writer so a
 * later start can reopen it. The writer is only touched under the class lock.
 */
package com.baijiayun.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File log of the SDK: between start and stop each line is appended to files/bjy_log/bjy_file_log.txt.
 */
public class BJFileLog {
    private static Writer writer;
    private static final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public static synchronized void start(Context context) {
        if (writer != null || context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "bjy_log");
        dir.mkdirs();
        try {
            writer = new FileWriter(new File(dir, "bjy_file_log.txt"), true);
        } catch (IOException e) {
            writer = null;
        }
    }

    public static synchronized void stop() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }

    public static void d(Class<?> clazz, String msg) {
        write("D", clazz, msg);
    }

    public static void e(Class<?> clazz, String msg) {
        write("E", clazz, msg);
    }

    private static synchronized void write(String level, Class<?> clazz, String msg) {
        if (writer == null) {
            return;
        }
        try {
            // The shared SimpleDateFormat is only used here, inside the lock, so one thread
            // formats at a time; flush hands each line to the file before the call returns, so a
            // crash loses none already written.
            writer.write(format.format(new Date()) + " " + level + "/" + clazz.getSimpleName() + ": " + msg + "\n");
            writer.flush();
        } catch (IOException ignored) {
        }
    }
}
