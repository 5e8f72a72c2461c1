/*
 * Tests the static BJYMediaSoftTranscoder with ShadowBJYMediaSoftTranscoder in place of the native
 * transcoder; there a finished transcode leaves the output byte-identical to the input after three
 * progress callbacks. Each transcode reports to a Recorder on its own thread. Recorder.await waits
 * for an ending callback and then joins that thread, so the next transcode starts only after the
 * previous one has fully ended. The tests check writing through a ".tmp" file, failure on a
 * missing input, cancelling the one running transcode while a second request does nothing, and a
 * cancel that finishes before cancelTranscode joins.
 */
package com.baijiayun.transcoder;

import static org.junit.Assert.*;

import com.baijiayun.nativelib.ShadowBJYMediaSoftTranscoder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BJYMediaSoftTranscoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File input;
    private File output;

    /** Keeps each callback as a word; they all run on the transcode thread. */
    private static class Recorder implements BJYMediaSoftTranscoder.Listener {
        /**
         * Callbacks add from the transcode thread while the test thread reads, so the list must
         * allow concurrent access.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Opened by any of the three ending callbacks, never by progress.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile Thread thread;

        private void end(String event) {
            events.add(event);
            // The thread is stored before countDown so await, woken by the latch, finds it set.
            thread = Thread.currentThread();
            done.countDown();
        }

        @Override
        public void onTranscodeCanceled() {
            end("canceled");
        }

        @Override
        public void onTranscodeCompleted() {
            end("completed");
        }

        @Override
        public void onTranscodeFailed(int errCode) {
            end("failed " + errCode);
        }

        @Override
        public void onTranscodeProgress(double dProgress) {
            events.add("progress");
        }

        /** Waits for the end of the transcode thread, after which another transcode may start. */
        void await() throws InterruptedException {
            assertTrue(events.toString(), done.await(5, TimeUnit.SECONDS));
            // The latch opens inside the callback while the thread still runs, hence the join.
            thread.join(5000);
        }
    }

    @Before
    public void setUp() throws Exception {
        BJYMediaSoftTranscoder.getInstance();
        input = folder.newFile("in.mp4");
        // 10000 bytes of i cast to byte make any lost or misordered chunk show in the byte
        // comparison.
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        Files.write(input.toPath(), data);
        output = new File(folder.getRoot(), "out.mp4");
    }

    @Test
    public void transcodesThroughTmpFileAndFailsForMissingInput() throws Exception {
        List<Boolean> tmpOnly = new CopyOnWriteArrayList<>();
        Recorder recorder = new Recorder() {
            @Override
            public void onTranscodeProgress(double dProgress) {
                super.onTranscodeProgress(dProgress);
                // True only while the data sits in out.mp4.tmp and out.mp4 is absent: the final
                // name appears only at completion.
                tmpOnly.add(new File(output.getPath() + ".tmp").exists() && !output.exists());
            }
        };
        BJYMediaSoftTranscoder.transcodeVideo(input.getPath(), output.getPath(), recorder);
        recorder.await();
        // 10000 bytes give exactly three progress callbacks before completion.
        assertEquals(List.of("progress", "progress", "progress", "completed"), recorder.events);
        assertFalse(tmpOnly.contains(false));
        assertArrayEquals(Files.readAllBytes(input.toPath()), Files.readAllBytes(output.toPath()));
        assertFalse(new File(output.getPath() + ".tmp").exists());

        Recorder missing = new Recorder();
        // A missing input ends with a single failure carrying ERROR_OPEN_INPUT and no progress.
        BJYMediaSoftTranscoder.transcodeVideo(new File(folder.getRoot(), "none.mp4").getPath(), output.getPath() + "2", missing);
        missing.await();
        assertEquals(List.of("failed " + ShadowBJYMediaSoftTranscoder.ERROR_OPEN_INPUT), missing.events);
    }

    @Test
    public void cancelStopsTheOnlyRunningTranscode() throws Exception {
        // Captured so the listener can tell when the test thread blocks inside cancelTranscode.
        Thread caller = Thread.currentThread();
        Recorder recorder = new Recorder() {
            @Override
            public void onTranscodeProgress(double dProgress) {
                super.onTranscodeProgress(dProgress);
                // Holds the first chunk until the caller waits in cancelTranscode.
                for (int i = 0; i < 5000 && caller.getState() != Thread.State.WAITING; i++) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        BJYMediaSoftTranscoder.transcodeVideo(input.getPath(), output.getPath(), recorder);
        // Waits for the first progress so the first transcode is running when the second is
        // requested.
        for (int i = 0; i < 5000 && recorder.events.isEmpty(); i++)
            Thread.sleep(1);
        Recorder second = new Recorder();
        // Requested while another runs; the assertions below show it gets no callback and writes
        // no output.
        BJYMediaSoftTranscoder.transcodeVideo(input.getPath(), output.getPath() + "2", second);

        // No await follows: the events are read at once, so cancelTranscode must return only after
        // the cancel was reported.
        BJYMediaSoftTranscoder.cancelTranscode();
        assertEquals(List.of("progress", "canceled"), recorder.events);
        assertTrue(second.events.isEmpty());
        // A cancelled transcode leaves neither the output nor its .tmp file.
        assertFalse(output.exists());
        assertFalse(new File(output.getPath() + ".tmp").exists());
        assertFalse(new File(output.getPath() + "2").exists());
    }

    @Test
    public void cancelReportedBeforeTheJoinDoesNotCrash() throws Exception {
        // Holds the transcode thread in its first progress callback until the cancel hook releases
        // it.
        CountDownLatch cancel = new CountDownLatch(1);
        Recorder recorder = new Recorder() {
            @Override
            public void onTranscodeProgress(double dProgress) {
                super.onTranscodeProgress(dProgress);
                try {
                    cancel.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        };
        BJYMediaSoftTranscoder.transcodeVideo(input.getPath(), output.getPath(), recorder);
        // The transcode thread reports the cancel and ends before cancelTranscode goes on to join it.
        ShadowBJYMediaSoftTranscoder.onCancel = () -> {
            ShadowBJYMediaSoftTranscoder.onCancel = null;
            cancel.countDown();
            try {
                recorder.await();
            } catch (InterruptedException e) {
                // Runnable cannot throw InterruptedException, so it is wrapped.
                throw new AssertionError(e);
            }
        };
        BJYMediaSoftTranscoder.cancelTranscode();
        // cancelTranscode must return normally although the thread it joins has already ended.
        assertTrue(recorder.events.toString(), recorder.events.contains("canceled"));
    }
}
