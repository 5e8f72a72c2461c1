/*
 * Checks what LiveSDK.init sets up: the web core start is logged under the tag QbSdk, and the
 * application's memory-trim callbacks reach Glide's bitmap pool.
 */
package com.baijiayun.livecore;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;

import com.baijiayun.livecore.context.LiveRoomTest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

// The web core starts once per class loader: this class has a sandbox of its own (other tests' web
// views start the core too), and its init test runs before the other test starts it.
@Config(instrumentedPackages = "com.tencent.smtt")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class LiveSDKTest {

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Puts an 8x8 bitmap in Glide's pool, trims memory at the given level, and reports whether the
     * same bitmap comes back, meaning the trim kept the pool.
     */
    private boolean pooledAfter(int level) {
        BitmapPool pool = Glide.get(application).getBitmapPool();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        pool.put(bitmap);
        application.onTrimMemory(level);
        return pool.get(8, 8, Bitmap.Config.ARGB_8888) == bitmap;
    }

    @Test
    public void initStartsTheWebCoreAndLogsItsOutcome() {
        LiveSDK.init(application);
        LiveRoomTest.waitFor(() -> ShadowLog.getLogsForTag("QbSdk").size() > 0);
        // The first QbSdk log line reports the web core init outcome.
        assertEquals("onViewInitFinished is false", ShadowLog.getLogsForTag("QbSdk").get(0).msg);
    }

    @Test
    public void memoryTrimReachesGlide() {
        LiveSDK.init(application);
        // A moderate trim keeps pooled bitmaps, while the UI-hidden and complete levels clear
        // them.
        assertTrue(pooledAfter(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE));
        assertFalse(pooledAfter(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN));
        assertFalse(pooledAfter(ComponentCallbacks2.TRIM_MEMORY_COMPLETE));
    }
}
