package com.baijiayun.livecore;

import android.util.Log;

import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.tencent.smtt.sdk.QbSdk;

/**
 * Logs the X5 view init result and sends a debug report when it fails.
 */
final class X5PreInitCallback implements QbSdk.PreInitCallback {
    @Override
    public void onViewInitFinished(boolean b) {
        Log.e("QbSdk", "onViewInitFinished is " + b);

        if (!b) {
            AliYunLogHelper.getInstance().addDebugLog("QbSdk onViewInitFinished false");
        }
    }

    @Override
    public void onCoreInitFinished() {

    }
}
