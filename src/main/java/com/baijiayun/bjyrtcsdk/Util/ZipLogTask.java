/*
 * Background job that zips the log folder into one archive at zipPath and reports the result
 * through the listener. The listener gets E30002 when the folder is empty, E30003 when it is
 * missing and E30004 with the exception if anything throws. Otherwise it gets the zip folder's
 * file names. When sLogFileDirName is null, nothing is reported.
 */
package com.baijiayun.bjyrtcsdk.Util;

import android.util.Log;

import com.baijiayun.bjyrtcsdk.Common.Errors;

import java.io.File;

final class ZipLogTask implements Runnable {

    final LogUtil.ZipFileListener listener;
    final String zipPath;

    ZipLogTask(LogUtil.ZipFileListener listener_, String zipPath_){
        listener    = listener_;
        zipPath     = zipPath_;
    }

    @Override
    public void run() {
        try {
            if (null != (LogUtil.sLogFileDirName)) {
                File tmpFolder = new File(LogUtil.sLogFileDirName);
                if (tmpFolder.exists()) {
                    String[] theList = null;
                    Log.d("LogUtil", "in Zip Method,");
                    theList = tmpFolder.list();
                    if (null == theList || theList.length == 0) {
                        listener.onHandleLogError(Errors.E30002, null);
                        return;
                    }
                    LogUtil.zip( LogUtil.sLogFileDirName, zipPath);
                    String[] zipFileArray = LogUtil.getZipFileList();
                    // The list also holds archives from earlier runs; when it is empty or null,
                    // the listener gets no callback.
                    if (null != zipFileArray && zipFileArray.length != 0){
                        listener.onZipFileReady(zipFileArray);
                    }
                } else {
                    listener.onHandleLogError(Errors.E30003, null);
                }
            }
        }catch (Exception e) {
            listener.onHandleLogError(Errors.E30004, e);
            e.printStackTrace();
        }
    }
}
