package org.webrtc.audio;

import android.content.Context;

/** Stand-in for WebRTC's JavaAudioDeviceModule (native, cannot load on a JVM): no audio device is opened. */
public class JavaAudioDeviceModule implements AudioDeviceModule {
    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }

    @Override
    public void release() {
    }
}
