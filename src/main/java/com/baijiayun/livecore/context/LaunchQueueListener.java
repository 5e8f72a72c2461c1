/*
 * Handles the room launch task queue's callbacks: after each task it reports progress, and after a
 * failed task it either schedules a retry or reports failure and stops the queue. Failure comes
 * after more than three consecutive errors, or on an error for which
 * liveRoom.isRetryImmediatelyError returns true. The shared liveRoom.reconnectCount counts
 * consecutive errors, resets on any step without an error, and also sets the retry delay in
 * seconds. When the queue completes, it sends enter-room Hubble events and creates the online-user
 * and chat view models. It then notifies the global VM and the launch listener in a fixed order,
 * and may post a delayed AutoCloudRecordTask.
 */
package com.baijiayun.livecore.context;

import android.os.Handler;

import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.LPSDKTaskQueue;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

class LaunchQueueListener implements LPSDKTaskQueue.LPTaskQueueListener {

    /**
     * Room being launched; the callbacks read and write its taskQueue, reconnectCount,
     * retryDisposable and sdkContext.
     */
    final LiveRoomImpl liveRoom;
    /**
     * Caller's launch callback; it may be null, so every use below is guarded.
     */
    final LPLaunchListener launchListener;

    LaunchQueueListener(LiveRoomImpl liveRoomImpl, LPLaunchListener listener) {
        liveRoom = liveRoomImpl;
        launchListener = listener;
    }

    /**
     * Consumer for the retry timer, run on the main thread; the Long tick is ignored, and throws
     * Exception matches the consumer signature subscribe expects.
     */
    private void retryAfterDelay(Long time) throws Exception {
        liveRoom.taskQueue.retry();
    }

    /**
     * Launch Task 任务进行， 这里添加一些错误检查、错误上传、定时重试
     */
    @Override
    public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue queue, LPSDKTaskQueue.TaskItem currentTaskItem) {
        // Progress is reported as the current task's index out of the total task count, before the
        // error check, so failing steps are reported too.
        if (launchListener != null) {
            launchListener.onLaunchSteps(queue.getIndexOfTask(currentTaskItem), queue.getTaskCount());
        }
        // A non-null error on the task means this step failed; the same flag is returned, so the
        // queue pauses on every failure.
        boolean isError = currentTaskItem.getError() != null;

        AliYunLogHelper.getInstance().addDebugLog("currentTaskName=" + currentTaskItem.getTaskName() + ". onLaunchSteps " + queue.getIndexOfTask(currentTaskItem) + "/" + queue.getTaskCount() + ", isError=" + isError);
        if (isError) {
            // 重连错误累加
            liveRoom.reconnectCount++;
            // A failure is uploaded to Hubble only from the fourth consecutive error. The first
            // argument is 0 for preload, login or enter-room tasks, 1 for WebRTC and 2 for media;
            // other task types upload nothing.
            if (liveRoom.reconnectCount > 3) {
                // 重连超过3次进行Hubble上传，上传有错误事件
                if (currentTaskItem instanceof LaunchTask.PreloadTask
                        || currentTaskItem instanceof LaunchTask.LoginTask || currentTaskItem instanceof LaunchTask.EnterRoomTask) {
                    liveRoom.sdkContext.getHubbleManager().onUpLoadFail(0, "-1","-1", "",0, 0, 0,0);
                } else if (currentTaskItem instanceof LaunchTask.WebRtcTask) {
                    liveRoom.sdkContext.getHubbleManager().onUpLoadFail(1, "-1","-1", "",0, 0, 0,0);
                } else if (currentTaskItem instanceof LaunchTask.MediaTask) {
                    liveRoom.sdkContext.getHubbleManager().onUpLoadFail(2, "-1","-1", "",0, 0, 0,0);
                }
            }

            AliYunLogHelper.getInstance().addErrorLog("reconnectTime=" + liveRoom.reconnectCount + ". CurrentTaskName=" + currentTaskItem.getTaskName() + ", code=" + currentTaskItem.getError().getCode() + ", errorMsg=" + currentTaskItem.getError().getMessage());
            // 重连超过3次等情况，回调启动失败并停止队列
            if (liveRoom.reconnectCount > 3 || liveRoom.isRetryImmediatelyError(currentTaskItem.getError())) {
                // The pending retry timer is cancelled first, so a retry scheduled by an earlier
                // error cannot restart the stopped queue.
                LPRxUtils.dispose(liveRoom.retryDisposable);
                if (launchListener != null) {
                    launchListener.onLaunchError(currentTaskItem.getError());
                }
                queue.stop();

                return true;
            }
            // 每次重连重连间隔时间就是重连累计次数
            liveRoom.retryDisposable = Observable.timer(liveRoom.reconnectCount, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())  // 在主线程执行重试
                    .subscribe(this::retryAfterDelay);

            // On this path a retry timer is pending and the queue stays paused until it fires.
            liveRoom.sdkContext.updateDebugLog(System.currentTimeMillis() + "#进入教室出错");
        } else {
            // Any successful step clears the count, so the limit of three applies only to errors
            // in a row.
            liveRoom.reconnectCount = 0;
        }
        // True on a recoverable error pauses the queue until the timer resumes it after
        // reconnectCount seconds: 1 s, 2 s, then 3 s for the first three errors, while a fourth
        // stops the queue.
        return isError;
    }

    /**
     * Launch Task 任务 执行完毕
     */
    @Override
    public void onTaskQueueFinished(LPSDKTaskQueue queue) {
        // 停止队列任务
        queue.stop();
        // 直播间内HuBBle上传事件data部分
        liveRoom.sdkContext.getHubbleManager().enterRoomPayloadPut("time_client_ready", String.valueOf(System.currentTimeMillis()));
        // 直播间内HuBBle上传事件
        liveRoom.sdkContext.getHubbleManager().enterRoom();
        // 获取在线用户VM
        liveRoom.getOnlineUserVM();
        // The chat VM keeps the messages from entering on.
        liveRoom.getChatVM();
        // 通知全局VM启动成功
        liveRoom.sdkContext.getGlobalVM().onRoomLaunchSuccess();

        // Success is reported only after the queue is stopped, the Hubble events are sent, and the
        // online-user and chat view models exist.
        if (launchListener != null) {
            launchListener.onLaunchSuccess(liveRoom);
        }
        // The listener held by sdkContext is cleared once success has been delivered.
        liveRoom.sdkContext.setLaunchListener(null);

        // This runs after the launch listener hears of success, and afterLaunchSuccess runs after
        // that.
        liveRoom.sdkContext.getGlobalVM().onPostRoomLaunchSuccess();

        liveRoom.afterLaunchSuccess();

        // Later log entries are tagged with the room id.
        AliYunLogHelper.getInstance().setRoomId(String.valueOf(liveRoom.sdkContext.getRoomInfo().roomId));
        AliYunLogHelper.getInstance().addDebugLog("onTaskQueueFinished onRoomLaunchSuccess");

        // 云录制
        if (liveRoom.getAutoStartCloudRecordStatus() == 1) {
            // Only status 1 posts the task, 500 ms later, on a Handler bound to the calling
            // thread's looper; other values skip automatic cloud recording.
            new Handler().postDelayed(new AutoCloudRecordTask(this), 500);
        }
    }

    /**
     * Launch Task 任务 执行前
     */
    @Override
    public void onTaskQueueShouldStart(LPSDKTaskQueue queue) {
        // 更新debug log
        liveRoom.sdkContext.updateDebugLog(System.currentTimeMillis() + "#尝试进入教室");
    }
}
