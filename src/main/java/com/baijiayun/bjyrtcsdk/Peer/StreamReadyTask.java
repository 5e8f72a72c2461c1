/*
 * Runs when a subscriber's remote stream is ready. If an observer is set and the stream has at
 * least one LIVE track, it reports the stream through onStreamAvailable and then
 * onRemoteStreamReady, and may add a file renderer sink. Any exception in that part is printed and
 * swallowed, so the later steps still run. When the player asks for it, an automatic mute is
 * posted to the main thread 50 ms later. Stats collection is started on the player's executor
 * through WebRtcLogStarter.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import org.webrtc.MediaStreamTrack;

class StreamReadyTask implements Runnable {
    final Subscriber.SubscriberPeerObserver subscriberCallbacks;

    StreamReadyTask(Subscriber.SubscriberPeerObserver subscriberPeerObserver) {
        this.subscriberCallbacks = subscriberPeerObserver;
    }

    @Override
    public void run() {
        boolean videoLive;
        boolean audioLive;
        try {
            if (this.subscriberCallbacks.subscriber.mObserver != null) {
                // A track counts only if it is present and LIVE. For example, ended video with
                // live audio still triggers both callbacks, while no live track skips them.
                if (this.subscriberCallbacks.subscriber.mStream.getVideoTrack() == null || this.subscriberCallbacks.subscriber.mStream.getVideoTrack().state() != MediaStreamTrack.State.LIVE) {
                    videoLive = false;
                } else {
                    videoLive = true;
                }
                if (this.subscriberCallbacks.subscriber.mStream.getAudioTrack() == null || this.subscriberCallbacks.subscriber.mStream.getAudioTrack().state() != MediaStreamTrack.State.LIVE) {
                    audioLive = false;
                } else {
                    audioLive = true;
                }
                if (videoLive || audioLive) {
                    this.subscriberCallbacks.subscriber.mObserver.onStreamAvailable(this.subscriberCallbacks.subscriber.subscriberUserId, this.subscriberCallbacks.subscriber.mStream);
                    this.subscriberCallbacks.subscriber.mObserver.onRemoteStreamReady(this.subscriberCallbacks.subscriber.subscriberUserId, this.subscriberCallbacks.subscriber.mStream);
                }
                // This sits inside the observer check, so recording needs an observer. The sink is
                // added whenever a video track exists, whether live or not.
                if (this.subscriberCallbacks.subscriber.mSaveVideoStream && this.subscriberCallbacks.subscriber.mStream.getVideoTrack() != null) {
                    LogUtil.v("bjyrtc-BJYRtcSubscriber", "------ add video file renderer to remote stream, save to:" + this.subscriberCallbacks.subscriber.mSavedVideoFilePath);
                    this.subscriberCallbacks.subscriber.mStream.getVideoTrack().addSink(this.subscriberCallbacks.subscriber.mVideoFileRenderer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.subscriberCallbacks.subscriber.mLivePlayer.isAutoMuteRemoteStreamAudio()) {
            LogUtil.v("bjyrtc-BJYRtcSubscriber", "### Phone call in state, or mute all audio state, mute remote stream audio automatically.");
            new Handler(Looper.getMainLooper()).postDelayed(new AudioMuteTask(this), 50);
        }
        // Stats start only when a stream is present, whether or not the callbacks above ran.
        if (this.subscriberCallbacks.subscriber.mStream != null) {
            this.subscriberCallbacks.subscriber.mLivePlayer.getExecutor().execute(new WebRtcLogStarter(this));
        }
    }
}
