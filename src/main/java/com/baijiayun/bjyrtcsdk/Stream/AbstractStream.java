/*
 * Holds a MediaStream with its first video and audio tracks, the peer it goes through and the
 * single view its video is drawn into. Subclasses make and release the media in init and dispose.
 * closeMediaStream stops rendering, disposes the stream, drops the track references and clears the
 * alive flag.
 */
package com.baijiayun.bjyrtcsdk.Stream;

import android.graphics.Bitmap;

import com.baijiayun.bjyrtcsdk.LivePlayer;
import com.baijiayun.bjyrtcsdk.Peer.Peer;
import com.baijiayun.bjyrtcsdk.VideoPlayer;

import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.VideoTrack;

/**
 * A MediaStream with its tracks, the peer it goes through and the view its video is rendered into.
 */
public abstract class AbstractStream {

    public enum STREAM_STATE {
        INIT,
        CREATING,
        CREATED,
        CLOSED
    }

    public interface CaptureCallback {
        void onCapture(Bitmap bitmap);
    }

    protected LivePlayer mLivePlayer;
    protected MediaStream mMediaStream;
    protected VideoTrack mVideoTrack;
    protected AudioTrack mAudioTrack;
    protected Peer mPeer;
    private VideoPlayer mVideoPlayer;
    private volatile boolean mMediaStreamAlive;

    public AbstractStream(LivePlayer player, MediaStream stream) {
        mLivePlayer = player;
        mMediaStream = stream;
        if (stream != null) {
            // Only the first track of each kind is kept, and a stream without one leaves that
            // field null. A null stream leaves the flag false until a subclass builds one.
            mVideoTrack = stream.videoTracks.isEmpty() ? null : stream.videoTracks.get(0);
            mAudioTrack = stream.audioTracks.isEmpty() ? null : stream.audioTracks.get(0);
            mMediaStreamAlive = true;
        }
    }

    public abstract void init();

    public abstract void dispose();

    public String getId() {
        return mMediaStream == null ? null : mMediaStream.getId();
    }

    public VideoTrack getVideoTrack() {
        return mVideoTrack;
    }

    public AudioTrack getAudioTrack() {
        return mAudioTrack;
    }

    public boolean isMediaStreamAlive() {
        return mMediaStreamAlive;
    }

    public void setMediaStreamAlive(boolean alive) {
        mMediaStreamAlive = alive;
    }

    public void setPeer(Peer peer) {
        mPeer = peer;
    }

    /**
     * Renders the video into the player instead of the previous one; null only stops rendering.
     */
    public void updateVideoRenderer(VideoPlayer player, boolean mirror) {
        // The old view's sink is removed before the field is replaced, so the track stops drawing
        // into a view it has left.
        if (mVideoTrack != null && mVideoPlayer != null) {
            mVideoTrack.removeSink(mVideoPlayer.getRenderer());
        }
        mVideoPlayer = player;
        if (mVideoTrack != null && player != null) {
            // The renderer is initialised with the player's root EGL context each time a view is
            // attached.
            player.getRenderer().init(mLivePlayer.getEglBaseCtx());
            player.setMirror(mirror);
            mVideoTrack.addSink(player.getRenderer());
        }
    }

    public void closeMediaStream() {
        // Rendering stops before the stream is disposed, so no sink is left on a track of a
        // disposed stream.
        updateVideoRenderer(null, false);
        if (mMediaStream != null) {
            mMediaStream.dispose();
            mMediaStream = null;
        }
        mVideoTrack = null;
        mAudioTrack = null;
        mMediaStreamAlive = false;
    }
}
