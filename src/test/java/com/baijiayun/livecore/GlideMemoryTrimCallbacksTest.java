package com.baijiayun.livecore;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideMemoryTrimCallbacksTest {

    private final Application application = RuntimeEnvironment.getApplication();

    private boolean pooledAfter(int level) {
        BitmapPool pool = Glide.get(application).getBitmapPool();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        pool.put(bitmap);
        new GlideMemoryTrimCallbacks(application).onTrimMemory(level);
        return pool.get(8, 8, Bitmap.Config.ARGB_8888) == bitmap;
    }

    @Test
    public void trimReachesGlide() {
        assertTrue(pooledAfter(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE));
        assertFalse(pooledAfter(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN));
        assertFalse(pooledAfter(ComponentCallbacks2.TRIM_MEMORY_COMPLETE));
    }
}
