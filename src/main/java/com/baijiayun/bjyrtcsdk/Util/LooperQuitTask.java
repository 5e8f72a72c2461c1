/*
 * Runnable that quits the Looper of whichever thread runs it and logs the finish; that thread must
 * have a Looper.
 */
package com.baijiayun.bjyrtcsdk.Util;

import android.os.Looper;
import android.util.Log;

class LooperQuitTask implements Runnable {

    final LooperExecutor executor;

    LooperQuitTask(LooperExecutor executor){
        this.executor = executor;
    }

    @Override
    public void run() {
        Looper.myLooper().quit();
        Log.d("bjyrtc-LooperExecutor", "Looper thread finished.");
    }
}
