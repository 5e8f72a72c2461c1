package com.ixtavan.baijiashilian.liveplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native audio/video engine (JNI, cannot load on a JVM): keeps the capture
 * capability, echo-cancel parameters, output mute, video rate and each stream's video size it is
 * set to, and hands messages to the player as the engine's threads do.
 */
public class RTCPlayer {

    public interface OnMessageHandler {
        void onMessage(int msg, int arg, int obj, byte[] data);
    }

    private final OnMessageHandler handler;
    private final Map<Integer, int[]> videoSizes = new HashMap<>();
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
