/*
 * Singleton entry point for live publishing that holds one media thread, one registered video
 * encoder and two flags that gate the native calls. init copies camera settings from the live
 * info, builds a fresh media thread and calls native live_init; start runs the media thread, then
 * live_start, and can schedule periodic encoder restarts; stop and uninit undo these steps.
 * isInitOK and isStartOK make a repeated init return false, and make a repeated stop or uninit do
 * nothing, so native code is not reached twice. Camera controls are passed straight to the
 * TeaMediaCamera singleton.
 */
package com.baijiayun.teamedialive;

import android.app.Activity;
import android.os.Build;

import com.baijiayun.player.DLog;

import java.util.Timer;

/**
 * 旨在提供媒体直播技术能力的类
 */
public class TeaMediaLive {
	private static final String TAG = "TeaMediaLive";

    private TeaMediaLiveInfo info = null;
    
    private TeaMediaThread mThread = null;

    private static TeaMediaLive instance = null;

    private boolean isStartOK = false;
    private boolean isInitOK = false;
    private TeaMediaLiveEncode vEncode = null;
    /**
     * Period of the encoder restart timer: 10000 ms, so one restart every 10 seconds.
     */
    private static final int RestartTimerMS = 10000;

    private String deviceModel = null;

    private boolean isRestartVideoCodecTimer = false; //当前是否启动了重启视频编码MediaCodec定时器

    private Activity mActivity = null;
    /**
     * 获取单例
     */
   public synchronized static TeaMediaLive getInstance() {
	   // Created lazily under the class lock, so concurrent first callers share one object.
	   if (instance == null) {
           instance = new TeaMediaLive();
	   }

       return instance;
   }

    private boolean isStartRestartVideoCodecTimer() {
        deviceModel = Build.MODEL;

        DLog.e(TAG, "deviceModel:" + deviceModel);

        return false;
    }

    private Timer mRestartVideoCodecTimer = null;
    private RestartVideoCodecTimerTask mRestartVideoCodecTimerTask = null;
    private void startRestartVideoCodecTimer() {
        mRestartVideoCodecTimer = new Timer();
        mRestartVideoCodecTimerTask = new RestartVideoCodecTimerTask();
        // Zero delay: the first restart runs at once, then every RestartTimerMS on the Timer's own
        // thread.
        mRestartVideoCodecTimer.schedule(mRestartVideoCodecTimerTask, 0, RestartTimerMS);
    }

    private void stopRestartVideoCodecTimer() {
       if(mRestartVideoCodecTimerTask != null) {
           mRestartVideoCodecTimerTask.cancel();
           mRestartVideoCodecTimerTask = null;
       }

        // References are cleared so a later start builds a new Timer and task.
        if(mRestartVideoCodecTimer != null) {
            mRestartVideoCodecTimer.purge();
            mRestartVideoCodecTimer = null;
        }
    }

    public boolean getAsyncEncode() {
        // Always true, so start launches the media thread whenever one exists.
        return true;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public boolean getIsStartOK() {
        return isStartOK;
    }

    public TeaMediaLiveInfo getLiveInfo() {
        return info;
    }

    public TeaMediaThread getMediaThread() {
        return mThread;
    }

    public TeaMediaLiveEncode getVideoEncode() {
        return vEncode;
    }

    /**
     * 直播前的初始化
     */
    public boolean init(TeaMediaLiveInfo info) {
        DLog.e(TAG, "call init");
        // A second init before uninit is refused; uninit clears this flag.
        if(isInitOK == true) {
            DLog.e(TAG, "call init failed, already init");
            return false;
        }
        this.info = info;

        // A thread left from an earlier init is stopped and replaced, so each init works with a
        // new media thread.
        if(mThread != null) {
            mThread.stopSend();
            mThread = null;
        }
        mThread = new TeaMediaThread();

        deviceModel = Build.MODEL;

        // That device model is switched to soft encoding before the info reaches native init.
        if(deviceModel.equals("8692-A00")) {
            info.setSoftEncode(1);
        }

        TeaMediaCamera.getInstance().setShowBeautyFace(info.isOpenFilter);
        TeaMediaCamera.getInstance().setDefaultMirrorMode(info.isMirrorMode);
        TeaMediaCamera.getInstance().setUseOurBeauty(!info.isUseSTBeauty);

        DLog.e(TAG, "live_init start");
        long initRst = live_init(info);
        DLog.e(TAG, "live_init end, initRst:" + initRst);
        // Only a native result of 0 marks init done; any other value leaves the flag clear, so
        // init may be called again.
        if(initRst == 0) {
            isInitOK = true;
            return true;
        }

        return false;
    }

    /**
     * 开始直播
     */
    public long start() {
        DLog.e(TAG, "call start");
        if(instance.getAsyncEncode() && mThread != null) {
            instance.mThread.start();
        }
        long rst = live_start();
        // Only a zero result sets isStartOK; stop does nothing while it is false.
        if(rst == 0) {
            isStartOK = true;
            if(isRestartVideoCodecTimer) {
                startRestartVideoCodecTimer();
            }
        }

        return rst;
    }
    
    public void stop() {
    	DLog.e(TAG, "call stop");
        if(isStartOK) {
            isStartOK = false;
            // Order: the media thread stops sending, the restart timer stops, then native stop
            // runs, all once per successful start.
            mThread.stopSend();
            stopRestartVideoCodecTimer();
            live_stop();
        }
    }

    public int save() {
        DLog.e(TAG, "call save");
    	return live_save();
    }

    public int record(String filePath) {
        DLog.e(TAG, "call record");
        return live_record(filePath);
    }

    public void rotateCamera() {
        TeaMediaCamera.getInstance().rotateCamera();
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        TeaMediaCamera.getInstance().setActivity(activity);
    }

    public void setPreviewMirrorMode(boolean isMirror) {
        TeaMediaCamera.getInstance().setMirrorMode(isMirror);
    }

    public void setVideoEncode(TeaMediaLiveEncode encode) {
        vEncode = encode;
    }

    public void toggleCameraFlashLight() {
        TeaMediaCamera.getInstance().toggleCameraFlashLight();
    }

    public void toggleFilterMode() {
        TeaMediaCamera.getInstance().toggleFilterMode();
    }
    
    public void uninit() {
    	DLog.e(TAG, "call uninit");
        if(isInitOK == true) {
            // Native uninit runs only after a successful init, and only once.
            isInitOK = false;
            live_uninit();
        }
    }

    public native void live_detach_publish_thread();

    private native long live_init(TeaMediaLiveInfo info);
    private native long live_start();
    private native void live_stop();
    private native int live_save();
    private native int live_record(String filePath);
    private native void live_uninit();

    class RestartVideoCodecTimerTask extends java.util.TimerTask{
        @Override
        public void run() {
            DLog.e(TAG, "RestartVideoCodecTimerTask run");

            // vEncode is the video encoder that registered itself in its constructor; restart runs
            // here on the Timer thread.
            vEncode.restart();
        }
    }

}
