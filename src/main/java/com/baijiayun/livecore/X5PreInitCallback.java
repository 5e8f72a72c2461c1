/*
 * Handles the end of the QbSdk web view setup started by LiveSDK.init, logging the result and also
 * reporting a false one to AliYunLogHelper.
 */
package com.baijiayun.livecore;

import android.util.Log;

import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.tencent.smtt.sdk.QbSdk;

final class X5PreInitCallback implements QbSdk.PreInitCallback {
    @Override
    public void onViewInitFinished(boolean isX5) {
        Log.e("QbSdk", "onViewInitFinished is " + isX5);

        if (!isX5) {
            AliYunLogHelper.getInstance().addDebugLog("QbSdk onViewInitFinished false");
        }
    }

    @Override
    public void onCoreInitFinished() {

    }
}
