/*
 * Turns off audio on the subscriber's remote stream if one is still set; StreamReadyTask posts
 * this to the main thread 50 ms after the stream is ready.
 */
package com.baijiayun.bjyrtcsdk.Peer;

class AudioMuteTask implements Runnable {
    final StreamReadyTask readyTask;

    AudioMuteTask(StreamReadyTask streamReadyTask) {
        this.readyTask = streamReadyTask;
    }

    @Override
    public void run() {
        if (this.readyTask.subscriberCallbacks.subscriber.mStream != null) {
            this.readyTask.subscriberCallbacks.subscriber.mStream.setAudioEnabled(false);
        }
    }
}
