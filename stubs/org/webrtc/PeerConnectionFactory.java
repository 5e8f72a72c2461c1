package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for WebRTC's PeerConnectionFactory (native, cannot load on a JVM). It makes the
 * stand-in connections, streams, tracks and sources; its one signalling thread runs their
 * callbacks.
 */
public class PeerConnectionFactory {
    private static boolean initialized;
    /** While set, building a factory fails and gives null, as the native library does when it cannot. */
    public static volatile boolean failCreation;
    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor();

    public static class InitializationOptions {
        public static Builder builder(Context context) {
            return new Builder();
        }

        public static class Builder {
            public Builder setFieldTrials(String fieldTrials) {
                return this;
            }

            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    public static class Options {
        public boolean disableNetworkMonitor;
    }

    public static class Builder {
        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
            return this;
        }

        /** As in WebRTC, a factory can only be built after initialize. */
        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
            return failCreation ? null : new PeerConnectionFactory();
        }
    }

    public static void initialize(InitializationOptions options) {
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        // The configuration is ignored, so ICE servers and policies have no effect here.
        return new PeerConnection(observer, signalingThread);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    /** Ids are made unique, since every track of this process is kept under its id. */
    public AudioTrack createAudioTrack(String id, AudioSource source) {
        // The returned track's id differs from the one asked for; WebRTC keeps the given id.
        return new AudioTrack(id + "-" + UUID.randomUUID(), null);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id + "-" + UUID.randomUUID(), source, null);
    }

    public void dispose() {
        signalingThread.shutdown();
    }
}
