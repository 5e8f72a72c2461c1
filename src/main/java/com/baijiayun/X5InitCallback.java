/*
 * Logs the outcome of X5 web view initialization, meaning whether the X5 core is in use, to both
 * logcat and the file log, and ignores core-init completion.
 */
package com.baijiayun;

import android.util.Log;

import com.baijiayun.log.BJFileLog;
import com.tencent.smtt.sdk.QbSdk;

/**
 * x5环境初始化回调
 */
final class X5InitCallback implements QbSdk.PreInitCallback {
    @Override
    public void onViewInitFinished(boolean isX5) {

        Log.e("QbSdk", "onViewInitFinished is " + isX5);
        BJFileLog.d(BJYPlayerSDK.class, "QbSdk onViewInitFinished " + isX5);
    }

    @Override
    public void onCoreInitFinished() {

    }
}
