/*
 * Collects log entries as string maps on the main thread and uploads them in batches every 30
 * seconds, as one JSON post to url through AliYunLogServer. A single shared instance holds the
 * room and user details stamped on each entry, and calls from other threads are forwarded to the
 * main thread through mainThreadHandler. While an upload is in flight, isReporting sends new
 * entries to backupLogList, and LogUploadCallback later swaps that list into logListOfMap.
 * setConfig decides whether uploads happen at all; setDefaultConfig calls it with a stored host.
 */
package com.baijiayun.livecore.alilog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baijiahulian.common.cache.sp.SharePreferenceUtil;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AliYunLogHelper {
    private static SharePreferenceUtil sharePreferenceUtil;
    private String source;
    private String topic;
    private Map<String, String> tags;
    private LPUserModel userModel;
    private String roomId;
    private String sign;
    private String code;

    private static AliYunLogHelper aliYunLogHelper;

    private AliYunLogHelper() {
    }

    /**
     * Creates the shared instance on first use, taking the class lock only while it is still null.
     */
    public static AliYunLogHelper getInstance() {
        if (aliYunLogHelper == null) {
            synchronized (AliYunLogHelper.class) {
                if (aliYunLogHelper == null) {
                    aliYunLogHelper = new AliYunLogHelper();
                }
            }
        }
        return aliYunLogHelper;
    }

    private Disposable timeDispose;
    private String url;
    /**
     * Set just before a post and cleared by LogUploadCallback, which also writes it.
     */
    volatile boolean isReporting = false;


    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private Date date = new Date();
    /**
     * Replays an entry sent from another thread by calling addLogs again on the main thread, with
     * arg1 carrying the level and obj the text.
     */
    Handler mainThreadHandler = new Handler(Looper.getMainLooper(), msg -> {
        addLogs(msg.arg1, (String) msg.obj);
        return false;
    });

    /**
     * Reporting starts enabled so entries collect before setConfig runs; the default level of 1
     * drops verbose (0) entries.
     */
    private boolean enableReport = true;
    private int logLevel = 1;

    private AliYunLogHelper addLogs(int level, String log) {
        // The timer starts on the first entry when none is running and reporting is enabled, even
        // if the level filter then drops that entry.
        if (timeDispose == null&&enableReport) {
            openAutoReport();
        }
        if (level < logLevel) {
            return this;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Message message = Message.obtain();
            message.arg1 = level;
            message.obj = log;
            mainThreadHandler.sendMessage(message);
        } else {
            Map<String, String> contents = new HashMap<>();
            String[] type = {"全量日志", "普通日志", "错误日志"};
            // Levels 0, 1 and 2 pick the matching label; a level of 3 would wrap back to index 0.
            contents.put("info_type", type[level % type.length]);
            contents.put("custom_domain", LiveSDK.customEnvironmentPrefix==null?"null":LiveSDK.customEnvironmentPrefix);
            contents.put("pid", String.valueOf(android.os.Process.myPid()));
            contents.put("user-agent", userAgent);
            date.setTime(System.currentTimeMillis());
            contents.put("timestamp", simpleDateFormat.format(date));
            // A non-empty code is recorded in place of the sign, matching whichever
            // setLiveRoomInfo overload was used.
            if (!TextUtils.isEmpty(code)) {
                contents.put("code", code);
            } else {
                contents.put("sign", sign);
            }
            contents.put("roomId", roomId);
            if (userModel != null) {
                contents.put("user_name", userModel.getName());
                contents.put("user_number", userModel.getNumber());
                contents.put("user_info", userModel.toString());
            }
            contents.put("msg", log);
            if (isReporting) {
                backupLogList.add(contents);
            } else {
                logListOfMap.add(contents);
            }
        }
        // With reporting off, nothing drains the list, so it is emptied once it passes 500
        // entries.
        if (!enableReport && logListOfMap.size() > 500) {
            logListOfMap.clear();
        }
        return this;
    }


    // batch event
    private void onBatchEvent() {
        if (logListOfMap.isEmpty()) {
            return;
        }
        if (!enableReport) {
            logListOfMap.clear();
            return;
        }
        Map<String, Object> logsMap = new HashMap<>();
        if (!TextUtils.isEmpty(topic)) {
            logsMap.put("__topic__", topic);
        }
        if (!TextUtils.isEmpty(source)) {
            logsMap.put("__source__", source);
        }

        if (tags != null && !tags.isEmpty()) {
            logsMap.put("__tags__", tags);
        }
        logsMap.put("__logs__", logListOfMap);

        // The payload is fixed here; from the next line on, new entries go to backupLogList until
        // the callback swaps the lists.
        String json = gson.toJson(logsMap);
        isReporting = true;
        logServer.requestPost(url, json, new LogUploadCallback(this));
    }


    private AliYunLogHelper openAutoReport() {
        // Replaces any running timer with one that first fires 30 seconds from now and then every
        // 30 seconds on the main thread; timer errors are ignored.
        LPRxUtils.dispose(timeDispose);
        timeDispose = Observable.interval(30, 30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    LPLogger.e("report", "interval onBatchEvent");
                    onBatchEvent();
                }, throwable -> {

                });

        return this;
    }


    private AliYunLogServer logServer = new AliYunLogServer();
    private Gson gson = new Gson();

    List<Map<String, String>> logListOfMap = new ArrayList<>();
    List<Map<String, String>> backupLogList = new ArrayList<>();


    public AliYunLogHelper addVerboseLog(String log) {
        return addLogs(0, log);
    }

    public AliYunLogHelper addDebugLog(String log) {
        return addLogs(1, log);
    }

    public AliYunLogHelper addErrorLog(String log) {
        return addLogs(2, log);
    }

    /**
     * Stops the timer and drops queued off-thread entries; if reporting is enabled, it then waits
     * 500 ms, merges any backup entries into the main list and sends one last batch.
     */
    public void onDestroy() {
        LPRxUtils.dispose(timeDispose);
        mainThreadHandler.removeCallbacksAndMessages(null);
        if(!enableReport){
            return;
        }
        mainThreadHandler.postDelayed(() -> {
            if (logListOfMap.size() > 0 || backupLogList.size() > 0) {
                logListOfMap.addAll(backupLogList);
                backupLogList.clear();
                LPLogger.e("report", "onDestroy 补发大小：" + logListOfMap.size());
                onBatchEvent();
            }
        }, 500);
    }

    public void setDefaultConfig(Context context) {
        sharePreferenceUtil = new SharePreferenceUtil(context.getApplicationContext());
        setConfig(sharePreferenceUtil.getStringValue("ali_log_url", ""), 1);
    }


    public AliYunLogHelper setLiveRoomInfo(String code, LPUserModel userModel) {
        this.code = code;
        this.userModel = userModel;
        return this;
    }

    public AliYunLogHelper setLiveRoomInfo(String roomId, String sign, LPUserModel userModel) {
        this.roomId = roomId;
        this.sign = sign;
        this.userModel = userModel;
        return this;
    }

    public void setConfig(String host, int level) {

        // For host H, the url is H followed by "/logstores/live-log/track"; an empty host, or one
        // not starting with "http", disables reporting and stops the timer.
        url = host + "/logstores/live-log/track";
        enableReport = !TextUtils.isEmpty(host) && host.startsWith("http");
        this.logLevel = level;

        if (enableReport) {
            openAutoReport();
        } else {
            LPRxUtils.dispose(timeDispose);
        }
        // The host is saved even when it disables reporting, so setDefaultConfig restores that
        // state too.
        if (sharePreferenceUtil != null) {
            sharePreferenceUtil.putString("ali_log_url", host);
        }
    }

    private String userAgent;

    public AliYunLogHelper setSource(String source) {
        this.source = source;
        return this;
    }

    public AliYunLogHelper setTopic(String topic) {
        this.topic = topic;
        return this;
    }


    public AliYunLogHelper setTags(Map<String, String> tags) {
        this.tags = tags;
        return this;
    }

    public AliYunLogHelper setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public AliYunLogHelper setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }
}
