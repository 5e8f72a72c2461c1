/*
 * Tests file logging: writing lines filtered by level, zipping the log folder and reporting
 * through a listener, logging once the folder is gone, deleting old logs, and the LooperExecutor's
 * ordered task queue. startAfresh is public and static so PublishTest can also point LogUtil at
 * its own folder before logging stats. The listener may be called from another thread, so it hands
 * results to the test through a bounded queue that tests poll with a timeout.
 */
package com.baijiayun.bjyrtcsdk.Util;

import static org.junit.Assert.*;

import android.content.Context;

import com.baijiayun.bjyrtcsdk.Common.Errors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The listener adds either the zip file names or the error code; add throws
     * IllegalStateException once four results are waiting.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);
    private final LogUtil.ZipFileListener listener = new LogUtil.ZipFileListener() {
        @Override
        public void onZipFileReady(String[] zipFileList) {
            results.add(zipFileList);
        }

        @Override
        public void onHandleLogError(Errors error, Exception e) {
            results.add(error);
        }
    };
    private File logDir;

    /**
     * Robolectric gives each test a new external files folder, while LogUtil keeps its folders for
     * the life of the process: each test starts it afresh, writing to files.
     */
    public static void startAfresh(Context context) throws Exception {
        LogUtil.dispose();
        // Clearing these three static fields by reflection makes intializeLogUtil choose folders
        // from the current context instead of keeping those of an earlier test; dispose runs
        // first.
        for (String field : new String[]{"sLogFileDirName", "sZip2FatherFilePath", "logFileName"}) {
            Field f = LogUtil.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        LogUtil.intializeLogUtil(context, 2, false, true);
    }

    @Before
    public void setUp() throws Exception {
        startAfresh(context);
        logDir = new File(LogUtil.sLogFileDirName);
    }

    @Test
    public void writesLogLinesAndZipsThem() throws Exception {
        long time = System.currentTimeMillis();
        // The file name is the date of time in the sSp format followed by "_teacher_1001.txt",
        // rebuilt below to find it. The info line shows as "4/Room:", the error line as
        // "6/LogUtilTest:" with its exception, and once the level is WARN the second info line is
        // left out.
        assertTrue(LogUtil.setAbsPath(time, "teacher", "1001"));
        LogUtil.i("Room", "joined");
        LogUtil.e(LogUtilTest.class, "failed", true, new IllegalStateException("boom"));
        LogUtil.setCurrentLevel(LogLevel.WARN.val);
        LogUtil.i("Room", "dropped below the level");

        String name = LogUtil.sSp.format(new Date(time)) + "_teacher_1001.txt";
        File log = new File(logDir, name);
        assertTrue(logDir.getPath().startsWith(context.getExternalFilesDir(null).getPath()));
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.contains("4/Room:joined"));
        assertTrue(text.contains("6/LogUtilTest:failed"));
        assertTrue(text.contains("IllegalStateException: boom"));
        assertFalse(text.contains("dropped"));

        LogUtil.getZipLogFile(context, listener);
        // One zip is expected under bjyLogZip holding the log by its name, and it is deleted
        // afterwards.
        String[] zips = (String[]) results.poll(10, TimeUnit.SECONDS);
        assertEquals(1, zips.length);
        File zip = new File(context.getExternalFilesDir(null), "bjyLogZip/" + zips[0]);
        try (ZipFile zipFile = new ZipFile(zip)) {
            assertNotNull(zipFile.getEntry(name));
        }
        assertTrue(zip.delete());
    }

    @Test
    public void zipOfNoLogsReportsEmptyFolder() throws Exception {
        LogUtil.getZipLogFile(context, listener);
        // With no log written since startAfresh, zipping reports E30002 instead of file names.
        assertEquals(Errors.E30002, results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void loggingWithoutAnOpenFileWritesNothingAndGoesOn() {
        // the log folder is gone, so the file for the logs before setAbsPath cannot be made
        assertTrue(logDir.delete());
        // With the folder deleted, logging must neither throw nor make the folder again.
        LogUtil.i("Room", "joined");
        LogUtil.e("Room", "failed", true, new IllegalStateException("boom"));
        assertFalse(logDir.exists());
    }

    @Test
    public void cleanDeletesLogsSevenDaysOld() throws Exception {
        // A log dated 7 days back must be deleted while one from 5 days back stays; the deletion
        // is polled for up to 100 × 50 ms = 5 s.
        File old = new File(logDir, LogUtil.sSp.format(new Date(System.currentTimeMillis() - 7 * DAY)) + "_student_1.txt");
        File recent = new File(logDir, LogUtil.sSp.format(new Date(System.currentTimeMillis() - 5 * DAY)) + "_student_1.txt");
        assertTrue(old.createNewFile() && recent.createNewFile());

        LogUtil.cleanLogFile();
        for (int i = 0; i < 100 && old.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void looperExecutorRunsTasksInOrderUntilStopped() throws Exception {
        LooperExecutor executor = new LooperExecutor();
        executor.requestStart();
        StringBuilder order = new StringBuilder();
        // The first task writes "a" only when it runs on the executor's own thread. Both tasks
        // queued before requestStop must run, in order, before the thread ends.
        executor.execute(() -> order.append(Thread.currentThread() == executor ? "a" : "x"));
        executor.execute(() -> order.append("b"));
        executor.requestStop();
        executor.join(5000);
        assertFalse(executor.isAlive());
        assertEquals("ab", order.toString());
    }
}
