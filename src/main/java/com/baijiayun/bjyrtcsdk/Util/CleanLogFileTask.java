/*
 * Background job that deletes log files dated seven or more whole days away from the given day
 * count. For each name, the text before the first underscore (the whole name if there is none) is
 * parsed with the shared LogUtil.sSp pattern, and the file is looked up in
 * LogUtil.sLogFileDirName. A name that fails to parse is skipped and its stack trace printed.
 */
package com.baijiayun.bjyrtcsdk.Util;

import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class CleanLogFileTask implements Runnable {

    final String[] fileNames;
    final long today;

    CleanLogFileTask(String[] fileNames, long today){
        this.fileNames    = fileNames;
        this.today        = today;
    }

    @Override
    public void run() {
        for (String s : fileNames){
            String[] temp = s.split("_");
            try {
                if (LogUtil.sSp == null)
                    LogUtil.sSp = new SimpleDateFormat("yyyyMMdd-HHmmss");
                Date date = LogUtil.sSp.parse(temp[0]);
                long time = date.getTime();
                // Both sides are day counts since the epoch. For example, today 100 with file day
                // 93 gives a gap of 7 and the file is deleted, while day 94 gives 6 and the file
                // is kept.
                long day = time / (24 * 60 * 60 * 1000);
                if (Math.abs(today - day) >= 7){
                    File file = new File(LogUtil.sLogFileDirName + "/" + s);
                    if (file.delete()){
                        Log.d("lbTest", "delete success" + file.getName());
                    }else{
                        Log.d("lbTest", "delete fail" + file.getName());
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
