package io.agora.rtc;

/** Stand-in for the event handler of Agora's engine (see RtcEngine): every event does nothing unless overridden. */
public abstract class IRtcEngineEventHandler {
    public static class LocalVideoStats {
        public int sentFrameRate;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onRequestToken() {
    }

    public void onLocalVideoStats(LocalVideoStats stats) {
    }
}
