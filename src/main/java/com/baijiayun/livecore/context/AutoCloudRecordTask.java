/*
 * Runnable that, when run, asks the room's global view model to request cloud recording
 * automatically.
 */
package com.baijiayun.livecore.context;

class AutoCloudRecordTask implements Runnable {
    final LaunchQueueListener queueListener;

    AutoCloudRecordTask(LaunchQueueListener launchQueueListener) {
        queueListener = launchQueueListener;
    }

    @Override
    public void run() {
        queueListener.liveRoom.sdkContext.getGlobalVM().autoRequestCloudRecord();
    }
}
