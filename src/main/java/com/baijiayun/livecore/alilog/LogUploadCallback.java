/*
 * Handles the result of one batch upload started by AliYunLogHelper.onBatchEvent, clearing its
 * isReporting flag so later entries go back to the main list.
 */
package com.baijiayun.livecore.alilog;

import android.text.TextUtils;

import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.livecore.utils.LPLogger;

class LogUploadCallback extends BJNetCallback {
    final AliYunLogHelper helper;

    LogUploadCallback(AliYunLogHelper helper) {
        this.helper = helper;
    }

    /**
     * Discards the uploaded entries, promotes those buffered during the upload and reopens the
     * main list; it is posted to the main thread, where addLogs also touches both lists.
     */
    private void restoreBackupLogs() {
        helper.logListOfMap.clear();
        helper.logListOfMap.addAll(helper.backupLogList);
        helper.backupLogList.clear();
        helper.isReporting = false;
    }


    @Override
    public void onFailure(HttpException e) {
        LPLogger.e("upload fail");
        helper.isReporting = false;
    }

    @Override
    public void onResponse(BJResponse bjResponse) {
        try {
            if (!TextUtils.isEmpty(bjResponse.getResponseString())) {
                LPLogger.e("upload fail" + bjResponse.getResponseString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LPLogger.e("report"
                    , "upload success" + " logListOfMap.size() " + helper.logListOfMap.size()
                            + ",backupLogList= " + helper.backupLogList.size());
            helper.mainThreadHandler.post(this::restoreBackupLogs);
        }
    }
}
