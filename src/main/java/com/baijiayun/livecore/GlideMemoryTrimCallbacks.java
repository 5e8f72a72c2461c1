/*
 * Frees Glide's in-memory image cache when the system reports memory pressure, once LiveSDK.init
 * registers it on the application; every trim and low-memory event is also logged.
 */
package com.baijiayun.livecore;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.bumptech.glide.Glide;
import com.baijiayun.livecore.utils.LPLogger;

final class GlideMemoryTrimCallbacks implements ComponentCallbacks2 {
    final Application application;

    GlideMemoryTrimCallbacks(Application application) {
        this.application = application;
    }

    @Override
    public void onTrimMemory(int level) {
        // When the UI is hidden, the whole memory cache is cleared; any other level is passed to
        // Glide to trim by its own rules.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(application).clearMemory();
        } else {
            Glide.get(application).onTrimMemory(level);
        }
        LPLogger.e("glide" ,"onTrimMemory " + level);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void onLowMemory() {
        Glide.get(application).clearMemory();
        LPLogger.e("glide" ,"onLowMemory" );
    }
}
