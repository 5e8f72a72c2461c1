package com.baijiayun;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.bumptech.glide.Glide;
import com.baijiayun.videoplayer.log.BJLog;

/**
 * Frees Glide image memory when the system reports memory pressure. The builder is held only for
 * its application.
 */
class MemoryTrimCallback implements ComponentCallbacks2 {
    final BJYPlayerSDK.Builder builder;

    MemoryTrimCallback(BJYPlayerSDK.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void onLowMemory() {
        // clear all memory cached images when system is in low memory
        Glide.get(builder.application).clearMemory();
        BJLog.e("glide", "onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        // When the UI is hidden, the whole memory cache is dropped. Other levels go to Glide so it
        // can scale the trim.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            // clear as memory cache as possible when user leave app.
            Glide.get(builder.application).clearMemory();
        } else {
            // 根据不同级别，去释放对应的内存资源
            Glide.get(builder.application).onTrimMemory(level);
        }

        BJLog.e("glide", "onTrimMemory " + level);
    }
}
