/*
 * Tests SimpleTextDialog's countdown on a virtual clock. The RxJava computation scheduler is
 * swapped for a TestScheduler, so time passes only when tick advances it; tick then idles the main
 * looper so the resulting UI work runs. jumps counts callback calls across both dialogs in the
 * test.
 */
package com.baijiayun.live.ui.viewsupport.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baijiayun.livecore.ppt.LiveRoomFixture;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SimpleTextDialogTest {
    private final TestScheduler clock = new TestScheduler();
    private final AtomicInteger jumps = new AtomicInteger();

    @Before
    public void useTestClock() {
        // Set before any dialog exists, so its countdown is scheduled on the test clock; reset
        // restores the normal schedulers for later tests.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    private SimpleTextDialog show() {
        SimpleTextDialog dialog = new SimpleTextDialog(LiveRoomFixture.newActivity(), "The quiz is over", jumps::incrementAndGet);
        dialog.show();
        return dialog;
    }

    private void tick(long seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        // Runs the main-looper work that the clock advance posted, such as the button text change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The OK button counts 5 to 1 and then jumps; on a second dialog a click jumps once and stops the count. */
    @Test
    public void countsFiveToOneAndJumpsOrJumpsOnClick() {
        SimpleTextDialog counted = show();
        for (int left = 5; left >= 1; left--) {
            // The first check, at 0 seconds, already reads 5; each later second lowers the count
            // by one, down to 1.
            tick(left == 5 ? 0 : 1);
            assertEquals("确定(" + left + ")", counted.mBtnDialogOk.getText().toString());
            assertEquals(0, jumps.get());
        }
        // The sixth second jumps once and dismisses the dialog.
        tick(1);
        assertEquals(1, jumps.get());
        assertFalse(counted.isShowing());

        SimpleTextDialog clicked = show();
        tick(1);
        clicked.mBtnDialogOk.performClick();
        // A click on the second dialog brings the total to 2.
        assertEquals(2, jumps.get());
        assertFalse(clicked.isShowing());
        // Ten more seconds add no jump, so the click stopped the countdown.
        tick(10);
        assertEquals(2, jumps.get());
    }
}
