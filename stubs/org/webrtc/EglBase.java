package org.webrtc;

/** Stand-in for WebRTC's EglBase (needs EGL, cannot run on a JVM): it only hands out its context. */
public class EglBase {
    public static final int[] CONFIG_PLAIN = new int[0];

    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
