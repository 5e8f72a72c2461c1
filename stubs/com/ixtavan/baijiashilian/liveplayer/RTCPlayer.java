package com.ixtavan.baijiashilian.liveplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native audio/video engine (JNI, cannot load on a JVM): keeps the capture
 * capability, echo-cancel parameters, output mute, video rate, the streams sent up and played and
 * each stream's video size it is set to, and hands messages to the player as the engine's threads
 * do.
 */
public class RTCPlayer {

    public interface OnMessageHandler {
        void onMessage(int msg, int arg, int obj, byte[] data);
    }

    private final OnMessageHandler handler;
    private final Map<Integer, int[]> videoSizes = new HashMap<>();
    /** The streams sent up {name, server, audio, video} and played {name, server, view, low rate}, by id. */
    public final Map<Integer, Object[]> streams = new HashMap<>();
    /** {width, height, fps, bps, key frame interval} */
    public int[] captureCapability;
    public int[] aecParameters;
    public boolean capturing;
    public int captureStarts;
    public boolean outputMute;
    public boolean lowVideoRate;

    public RTCPlayer(OnMessageHandler handler) {
        this.handler = handler;
    }

    public void setVideoCaptureCapability(int width, int height, int fps, int bps, int keyFrameInterval) {
        captureCapability = new int[]{width, height, fps, bps, keyFrameInterval};
    }

    public void captureVideoStart() {
        capturing = true;
        captureStarts++;
    }

    public void captureVideoStop() {
        capturing = false;
    }

    public void setAecParameters(int mode, int level, int delay) {
        aecParameters = new int[]{mode, level, delay};
    }

    public void setOutputMute(boolean mute) {
        outputMute = mute;
    }

    public void switchVideoRate(boolean low) {
        lowVideoRate = low;
    }

    public int getStreamVideoWidth(int streamId) {
        int[] size = videoSizes.get(streamId);
        return size == null ? 0 : size[0];
    }

    public int getStreamVideoHeight(int streamId) {
        int[] size = videoSizes.get(streamId);
        return size == null ? 0 : size[1];
    }

    /** Sends a stream up: it is kept and connects at once (message 100). */
    public void publish(int streamId, String name, String server, boolean audio, boolean video) {
        streams.put(streamId, new Object[]{name, server, audio, video});
        sendMessage(100, streamId, 0, null);
    }

    /** Plays a stream: it is kept, connects and plays at once (messages 100 and 200). */
    public void play(int streamId, String name, String server, Object view, boolean lowRate) {
        streams.put(streamId, new Object[]{name, server, view, lowRate});
        sendMessage(100, streamId, 0, null);
        sendMessage(200, streamId, view == null ? 0 : 1, null);
    }

    public void close(int streamId) {
        streams.remove(streamId);
    }

    /** A message of the engine, as its threads send it. */
    public void sendMessage(int msg, int arg, int obj, byte[] data) {
        handler.onMessage(msg, arg, obj, data);
    }

    /** A stream's decoded size changes: the engine keeps it and sends message 400. */
    public void streamVideoSizeChanged(int streamId, int width, int height) {
        videoSizes.put(streamId, new int[]{width, height});
        sendMessage(400, streamId, 0, null);
    }
}
